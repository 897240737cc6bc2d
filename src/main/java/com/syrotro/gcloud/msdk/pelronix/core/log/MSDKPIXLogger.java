package com.syrotro.gcloud.msdk.pelronix.core.log;

import android.util.Log;

/**
 * The SDK's logcat output (tag MSDKPIX, text "[tag] msg"), used while the native logger is not ready.
 */
public class MSDKPIXLogger {
    private static final String TAG = "MSDKPIX";
    private static int gameID = 0;

    public static void setGameID(int id) {
        gameID = id;
    }

    public static void d(String tag, String msg) {
        Log.d(TAG, "[" + tag + "] " + msg);
    }

    public static void i(String tag, String msg) {
        Log.i(TAG, "[" + tag + "] " + msg);
    }

    public static void w(String tag, String msg) {
        Log.w(TAG, "[" + tag + "] " + msg);
    }

    public static void e(String tag, String msg) {
        Log.e(TAG, "[" + tag + "] " + msg);
    }
}
