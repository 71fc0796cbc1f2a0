package it.mahd.taxidriver.history;

/**
 * The start of a trip in the history: {addr}.
 */
public class From {
    /**
     * Nothing here assigns addr, so it stays null unless set by reflection.
     */
    private String addr;

    public String getAddr() {
        return addr;
    }
}
