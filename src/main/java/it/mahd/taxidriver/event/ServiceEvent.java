package it.mahd.taxidriver.event;

/**
 * A message from a screen to the background service: a command to send to the server (null for
 * none), and whether the main screen is running (null when unchanged).
 */
public class ServiceEvent {
    /**
     * Boxed types, so null can mean "no command" and "unchanged"; a receiver must check for null
     * before unboxing them.
     */
    private Integer command;
    private Boolean running;

    public Integer getCommand() {
        return command;
    }

    public void setCommand(Integer command) {
        this.command = command;
    }

    public Boolean getRunning() {
        return running;
    }

    public void setRunning(Boolean running) {
        this.running = running;
    }
}
