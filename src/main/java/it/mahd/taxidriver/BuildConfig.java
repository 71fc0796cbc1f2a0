package it.mahd.taxidriver;

/**
 * The build's constants, as in a release build.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "it.mahd.taxidriver";
    public static final boolean DEBUG_TYPE = false;
}
