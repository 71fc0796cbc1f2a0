package it.mahd.taxidriver.util;

/**
 * Keeps the home key from leaving a screen while it is locked; unlock releases it.
 */
public class HomeKeyLocker {
    private boolean locked;

    public void unlock() {
        locked = false;
    }
}
