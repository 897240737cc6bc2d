/*
 * Sends debug and error log lines to the native logger once the native library is loaded, and
 * otherwise to Android's Log under the GameJoyRecorder tag.
 */
package com.rallaria.pandora.nsr;

import android.util.Log;

import com.rallaria.pandora.srp.util.NDKHelper;

public class Logger {
    public static final int DEBUG = 0;
    public static final int ERROR = 1;

    /**
     * In the fallback path only DEBUG and ERROR are printed, and any other level is dropped.
     */
    private static void log(String msg, int level) {
        if (NDKHelper.checkSOLoaded()) {
            nativeLog(msg, level);
        } else {
            if (level == DEBUG) {
                Log.d("GameJoyRecorder", msg);
            } else if (level == ERROR) {
                Log.e("GameJoyRecorder", msg);
            }
        }
    }

    public static void d(String msg) {
        log(msg, DEBUG);
    }

    public static void e(String msg) {
        log(msg, ERROR);
    }

    private static native void nativeLog(String msg, int level);
}
