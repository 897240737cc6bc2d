package com.syrotro.gcloud.msdk.core.policy;

import android.util.Log;

/**
 * Log of the policy screen; debug and info lines print only in debug.
 */
public class MSDKPolicyLog {
    private static boolean debug;

    public static void init(boolean isDebug) {
        debug = isDebug;
    }

    public static void d(String msg) {
        if (debug) {
            Log.d(MSDKPolicyHelper.LOG_TAG, msg);
        }
    }

    public static void i(String msg) {
        if (debug) {
            Log.i(MSDKPolicyHelper.LOG_TAG, msg);
        }
    }

    public static void w(String msg) {
        Log.w(MSDKPolicyHelper.LOG_TAG, msg);
    }

    public static void e(String msg) {
        Log.e(MSDKPolicyHelper.LOG_TAG, msg);
    }
}
