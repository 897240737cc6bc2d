/*
 * Routes debug and error messages to the native logger once the native library is loaded, and
 * otherwise to Android's log under the tag "GameJoyRecorder". Callers use only d and e, so the two
 * levels below are the only ones that reach log.
 */
package com.tencent.pandora.nsr;

import android.util.Log;

import com.tencent.pandora.srp.util.NDKHelper;

public class Logger {
    public static final int DEBUG = 0;
    public static final int ERROR = 1;

    private static void log(String log, int logLevel) {
        if (NDKHelper.checkSOLoaded()) {
            nativeLog(log, logLevel);
            return;
        }

        // A level other than DEBUG or ERROR would be dropped on this path, since neither branch
        // matches it.
        if (logLevel == Logger.DEBUG) {
            Log.d("GameJoyRecorder", log);
        } else if (logLevel == Logger.ERROR) {
            Log.e("GameJoyRecorder", log);
        }
    }

    public static void d(String log) {
        Logger.log(log, Logger.DEBUG);
    }

    public static void e(String log) {
        Logger.log(log, Logger.ERROR);
    }

    private static native void nativeLog(String log, int type);
}
