package it.mahd.taxidriver.event;

/**
 * The service's answer to a command from the screen: 1 or 2 when the server has answered it.
 */
public class ServiceCMDEvent {
    private final int status;

    /**
     * The status is fixed here and never changes afterwards.
     */
    public ServiceCMDEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
