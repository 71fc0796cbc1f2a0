package com.fenritor.util;

/**
 * The library's log: android.util.Log under the library's own names.
 */
public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void printStackTrace(Throwable e) {
        android.util.Log.e("fenritor", android.util.Log.getStackTraceString(e));
    }
}
