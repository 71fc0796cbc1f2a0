package it.mahd.taxidriver.event;

/**
 * A result the service reports to the main screen, one of Book's TUNG_DIEM_* or
 * CONNECTED_LOCATION codes.
 */
public class ServiceToBookEvent {
    private final int command;

    /**
     * The code is fixed here; the event carries nothing else.
     */
    public ServiceToBookEvent(int command) {
        this.command = command;
    }

    public int getCommand() {
        return command;
    }
}
