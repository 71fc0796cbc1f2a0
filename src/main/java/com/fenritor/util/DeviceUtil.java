package com.fenritor.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen size and size class of the device.
 */
public class DeviceUtil {

    /** The screen width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The screen height in pixels. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Whether the screen is of the large size class (about 7 inch tablets). */
    public static boolean isLarge(Context context) {
        return screenSize(context) == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Whether the screen is of the xlarge size class (about 10 inch tablets). */
    public static boolean isXLarge(Context context) {
        return screenSize(context) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    private static int screenSize(Context context) {
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }
}
