/*
 * Routes the library's log output either to an injected log tool or, when none is set, to the
 * platform logger under one fixed tag. With a proxy set, each message is prefixed as "tag:
 * message" because the proxy receives no separate tag.
 */
package com.belmeno.mgpa.deviceid.utils;

import android.util.Log;

import com.belmeno.mgpa.deviceid.IDeviceIDGetter;

public class LogUtil {
    private static final String TAG = "DeviceID";

    /**
     * Read on every call and never cached, so setProxy can switch the sink at any time; passing
     * null restores platform logging.
     */
    private static IDeviceIDGetter.LogTool sLogTool;

    public static void setProxy(IDeviceIDGetter.LogTool logTool) {
        sLogTool = logTool;
    }

    public static void print(String log) {
        if (sLogTool != null) {
            sLogTool.print(String.format("%s: %s", TAG, log));
        } else {
            Log.i(TAG, log);
        }
    }

    public static void error(String log, Throwable throwable) {
        if (sLogTool != null) {
            sLogTool.error(String.format("%s: %s", TAG, log));
            // With a proxy set, the throwable goes to printStackTrace rather than to the proxy.
            throwable.printStackTrace();
        } else {
            Log.e(TAG, log, throwable);
        }
    }

    public static void error(String log) {
        if (sLogTool != null) {
            sLogTool.error(String.format("%s: %s", TAG, log));
        } else {
            Log.e(TAG, log);
        }
    }

    public static void debug(String format, Object... args) {
        // Formatting runs before the sink is chosen, so both paths receive the same expanded text.
        String log = String.format(format, args);
        if (sLogTool != null) {
            sLogTool.debug(String.format("%s: %s", TAG, log));
        } else {
            Log.d(TAG, log);
        }
    }
}
