package com.pelronix.embedded;

import android.app.Activity;

public class PxUtil {
    /**
     * The app's cache directory, under which the engine keeps its files.
     */
    public static String getCachePath(Activity activity) {
        return activity.getCacheDir().getAbsolutePath();
    }
}
