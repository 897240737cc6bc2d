/*
 * Routes vendor bridge log messages to an optional LogTool proxy set through setProxy. When no
 * proxy is set, they go to android.util.Log under the fixed tag. Proxy messages carry the tag as a
 * "VendorBridge: " prefix instead. print and debug format their arguments with String.format
 * before taking either route.
 */
package com.belmeno.mgpa.vendor.utils;

import android.util.Log;

import com.belmeno.mgpa.vendor.IVendorBridge;

public class LogUtil {
    public static final boolean DEBUG = false;
    private static final String TAG = "VendorBridge";
    private static IVendorBridge.LogTool sLogTool;

    public static void error(String info) {
        if (sLogTool != null) {
            sLogTool.error(String.format("%s: %s", TAG, info));
        } else {
            Log.e(TAG, info);
        }
    }

    public static void error(String info, Throwable t) {
        if (sLogTool != null) {
            sLogTool.error(String.format("%s: %s", TAG, info));
            // The proxy receives only the message; the throwable's stack trace goes to standard
            // error.
            t.printStackTrace();
            return;
        }
        Log.e(TAG, info, t);
    }

    public static void setProxy(IVendorBridge.LogTool logTool) {
        sLogTool = logTool;
    }

    public static void print(String format, Object... args) {
        String info = String.format(format, args);
        if (sLogTool != null) {
            sLogTool.print(String.format("%s: %s", TAG, info));
        } else {
            Log.i(TAG, info);
        }
    }

    public static void debug(String format, Object... args) {
        String info = String.format(format, args);
        if (sLogTool != null) {
            sLogTool.debug(String.format("%s: %s", TAG, info));
        } else {
            Log.d(TAG, info);
        }
    }
}
