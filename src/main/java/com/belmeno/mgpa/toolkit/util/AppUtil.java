package com.belmeno.mgpa.toolkit.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class AppUtil {

    /**
     * The current Application, from ActivityThread by reflection; null if it cannot be had.
     */
    public static Context getAppContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            LogUtil.error("get app context exception: %s", e);
            return null;
        }
    }

    /**
     * The class of the app's own launch intent; null if there is none.
     */
    public static Class<?> getLauncherActivity() {
        try {
            Context context = getAppContext();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch == null || launch.getComponent() == null) {
                return null;
            }
            return Class.forName(launch.getComponent().getClassName());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Whether a process "package:suffix" of this app is running.
     */
    public static boolean hasChildProcess(String suffix) {
        Context context = getAppContext();
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        String name = context.getPackageName() + ":" + suffix;
        for (int i = 0; processes != null && i < processes.size(); i++) {
            if (name.equals(processes.get(i).processName)) {
                return true;
            }
        }
        return false;
    }
}
