/*
 * Wraps android.util.Log so that error, warning, info and debug messages are written only while
 * one process-wide static flag is on. The flag starts false, so nothing is logged until
 * setDebug(true) is called.
 */
package com.bradarix.utils;

import android.util.Log;

/**
 * Log封装类
 */
public class MLog {
    private static boolean isDebug = false;

    public static boolean getDebug() {
        return isDebug;
    }

    public static void setDebug(final boolean debug) {
        isDebug = debug;
    }

    public static void e(final String tag, final String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }

    public static void w(final String tag, final String msg) {
        if (isDebug) {
            Log.w(tag, msg);
        }
    }

    public static void i(final String tag, final String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void d(final String tag, final String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }
}
