package it.mahd.taxidriver;

/**
 * The build's constants, as in a release build.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "it.mahd.taxidriver";
    public static final boolean DEBUG_TYPE = false;
    /**
     * How many times the driver may remind one customer that the car is waiting.
     */
    public static final int SO_LAN_NHACKHACH = 3;
}
