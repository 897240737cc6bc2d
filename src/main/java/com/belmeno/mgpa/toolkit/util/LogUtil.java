package com.belmeno.mgpa.toolkit.util;

import android.util.Log;

/**
 * The SDK's log. debug writes only while the cloud switch "debugLog" is on; untagged lines use the
 * tag MGPA. A message is formatted only when arguments are given, since messages carry JSON with %.
 */
public class LogUtil {
    private static final String TAG = "MGPA";

    private static volatile boolean sDebugLogOpen = false;

    public static void setDebugLogOpen(boolean open) {
        sDebugLogOpen = open;
    }

    public static boolean isDebugLogOpen() {
        return sDebugLogOpen;
    }

    private static String format(String fmt, Object... args) {
        return args == null || args.length == 0 ? fmt : String.format(fmt, args);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void debug(String fmt, Object... args) {
        if (sDebugLogOpen) {
            Log.d(TAG, format(fmt, args));
        }
    }

    public static void error(String fmt, Object... args) {
        Log.e(TAG, format(fmt, args));
    }

    public static void print(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }
}
