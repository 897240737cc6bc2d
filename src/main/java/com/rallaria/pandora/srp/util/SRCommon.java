package com.rallaria.pandora.srp.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Holds the game activity given at init and its application context, and runs work on the main
 * thread.
 */
public class SRCommon {
    public static final Handler mHandler = new Handler(Looper.getMainLooper());

    private static Activity sGameActivity;
    private static Context sContext;

    public static void setGameActivity(Activity activity) {
        sGameActivity = activity;
        sContext = activity.getApplicationContext();
    }

    public static Activity getGameActivity() {
        return sGameActivity;
    }

    /**
     * The application context of the game activity, or null before setGameActivity.
     */
    public static Context getContext() {
        return sContext;
    }

    /**
     * Runs the task now when called on the main thread, otherwise posts it there.
     */
    public static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }
}
