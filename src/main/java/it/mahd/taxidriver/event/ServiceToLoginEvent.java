package it.mahd.taxidriver.event;

/**
 * What the service tells the login screen.
 */
public class ServiceToLoginEvent {
    public enum Command {
        /**
         * The only command the login screen can be told.
         */
        LOGIN_AVAILIBLE
    }

    private final Command command;

    public ServiceToLoginEvent(Command command) {
        this.command = command;
    }

    public Command getCommand() {
        return command;
    }
}
