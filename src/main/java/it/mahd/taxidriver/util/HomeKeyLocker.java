package it.mahd.taxidriver.util;

/**
 * The KDV offer screen's home key lock, which that screen only releases.
 */
public class HomeKeyLocker {

    /**
     * Its body is empty, so calling it changes nothing.
     */
    public void unlock() {
    }
}
