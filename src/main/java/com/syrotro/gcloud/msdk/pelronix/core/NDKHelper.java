/*
 * Loads the MSDKPIXCore native library and keeps a flag for whether the native side is ready; all
 * three public methods synchronize on the class. Loading goes first through
 * PluginUtils.loadLibrary, found by reflection, and any failure there falls back to
 * System.loadLibrary.
 */
package com.syrotro.gcloud.msdk.pelronix.core;

import java.lang.reflect.Method;

public class NDKHelper {

    /**
     * Set by setReady and never cleared in this class.
     */
    private static boolean cppReady = false;

    public static void setReady() {
        synchronized (NDKHelper.class) {
            cppReady = true;
        }
    }

    public static boolean isCppReady() {
        synchronized (NDKHelper.class) {
            return cppReady;
        }
    }

    public static void loadSO() {
        synchronized (NDKHelper.class) {
            loadPluginByReflection("MSDKPIXCore");
        }
    }

    private static void loadPluginByReflection(String pluginName) {

        try {
            Class<?> clazz = Class.forName("com.gcore.gcloud.plugin.PluginUtils");
            Method m = clazz.getDeclaredMethod("loadLibrary", String.class);
            m.invoke(clazz, pluginName);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                System.loadLibrary(pluginName);
            } catch (Exception | UnsatisfiedLinkError ex) {
                ex.printStackTrace();
            }

        }
    }
}
