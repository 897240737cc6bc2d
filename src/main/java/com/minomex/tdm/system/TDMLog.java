package com.minomex.tdm.system;

import android.util.Log;

public class TDMLog {

    public static void Error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void Warning(String tag, String msg) {
        Log.w(tag, msg);
    }
}
