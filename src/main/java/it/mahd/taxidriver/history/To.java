package it.mahd.taxidriver.history;

/**
 * The end of a trip in the history: {addr}.
 */
public class To {
    /**
     * Nothing here assigns addr, so it stays null unless set by reflection.
     */
    private String addr;

    public String getAddr() {
        return addr;
    }
}
