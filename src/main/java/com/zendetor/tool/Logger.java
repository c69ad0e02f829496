/*
 * Wraps android.util.Log in static methods that use one shared tag unless the caller supplies its
 * own. Each call reads the PermissionConstants flags at that moment, so changing a flag takes
 * effect on the next call.
 */
package com.zendetor.tool;

import android.util.Log;

/**
 * 日志工具类
 * log/warn are written while PermissionConstants.logEnabled is on, debug only in debugMode as
 * well.
 */
public class Logger {

    private static final String TAG = "zendetor";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        if (PermissionConstants.logEnabled) {
            // String.valueOf writes a null message as the text "null" instead of passing null to
            // Log.
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (PermissionConstants.logEnabled && PermissionConstants.debugMode) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg) {
        if (PermissionConstants.logEnabled) {
            Log.w(tag, String.valueOf(msg));
        }
    }
}
