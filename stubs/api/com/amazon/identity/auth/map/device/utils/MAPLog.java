// Stand-in for Login with Amazon's log helper: writes to the Android log.
package com.amazon.identity.auth.map.device.utils;

import android.util.Log;

public class MAPLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
