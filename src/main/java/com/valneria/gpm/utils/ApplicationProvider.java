package com.valneria.gpm.utils;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Method;

public class ApplicationProvider {
    /** The context's application, else the process's current application (null when none is found). */
    public static Application get(Context context) {
        if (context != null && context.getApplicationContext() instanceof Application) {
            return (Application) context.getApplicationContext();
        }
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method current = activityThreadClass.getMethod("currentActivityThread");
            Method getApplication = activityThreadClass.getMethod("getApplication");
            return (Application) getApplication.invoke(current.invoke(null));
        } catch (Exception e) {
            GPMLogger.e("get application error: " + e.getMessage());
            return null;
        }
    }
}
