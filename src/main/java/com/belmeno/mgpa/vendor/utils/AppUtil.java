/*
 * Keeps one process-wide application Context for the vendor utilities. init stores the application
 * context derived from the Context it is given. If init was never called, getAppContext looks up
 * the current Application by reflection on the platform's ActivityThread and caches it.
 * getGamePackageName reads the package name from that context.
 */
package com.belmeno.mgpa.vendor.utils;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AppUtil {
    private static Context sApplicationContext;

    public static void init(Context context) {
        if (context != null) {
            // Stores getApplicationContext, so an Activity passed here is not itself kept.
            sApplicationContext = context.getApplicationContext();
        }
    }

    public static String getGamePackageName() {
        if (AppUtil.getAppContext() == null) {
            // Returns an empty string, not null, when no context can be found.
            return "";
        }
        return AppUtil.getAppContext().getPackageName();
    }

    public static Context getAppContext() {
        if (sApplicationContext == null) {
            try {
                Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
                Method method = activityThreadClass.getMethod("currentApplication");
                sApplicationContext = (Application) method.invoke(null, (Object[]) null);
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        if (sApplicationContext == null)
            LogUtil.error("context is null, please check!");
        return sApplicationContext;
    }
}
