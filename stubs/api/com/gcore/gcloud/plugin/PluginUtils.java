// Stand-in for the GCloud core's PluginUtils (com.gcore.gcloud.plugin): loads a plugin's native library.
// A library that cannot be loaded is logged; loadLibrary never throws.
package com.gcore.gcloud.plugin;

import android.util.Log;

public class PluginUtils {
    private static final String TAG = "GCloudPluginUtils";

    public static void loadLibrary(String name) {
        try {
            System.loadLibrary(name);
        } catch (Throwable t) {
            Log.e(TAG, "loadLibrary " + name + " failed: " + t);
        }
    }
}
