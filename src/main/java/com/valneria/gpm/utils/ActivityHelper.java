package com.valneria.gpm.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/** Finds the activity in front: ActivityThread's records, else the last resumed one, else the newest window. */
public class ActivityHelper {
    private static WeakReference<Activity> sResumed = new WeakReference<>(null);

    /** Kept by the lifecycle monitor: the activity just resumed, or null when it pauses. */
    public static void setResumedActivity(Activity activity) {
        sResumed = new WeakReference<>(activity);
    }

    public static Activity getCurrentActivity() {
        Activity activity = fromActivityThread();
        if (activity == null) {
            activity = sResumed.get();
        }
        if (activity == null) {
            activity = fromWindows();
        }
        return activity;
    }

    public static String getCurrentActivityName() {
        Activity activity = getCurrentActivity();
        return activity == null ? "" : activity.getClass().getName();
    }

    private static Activity fromActivityThread() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<?, ?> activities = (Map<?, ?>) activitiesField.get(activityThread);
            for (Object record : activities.values()) {
                Field pausedField = record.getClass().getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(record)) {
                    Field activityField = record.getClass().getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(record);
                }
            }
        } catch (Exception e) {
            GPMLogger.d("activity records: " + e.getMessage());
        }
        return null;
    }

    private static Activity fromWindows() {
        try {
            Class<?> globalClass = Class.forName("android.view.WindowManagerGlobal");
            Method getInstance = globalClass.getMethod("getInstance");
            Field viewsField = globalClass.getDeclaredField("mViews");
            viewsField.setAccessible(true);
            List<?> views = (List<?>) viewsField.get(getInstance.invoke(null));
            for (int i = views.size() - 1; i >= 0; i--) {
                Context context = ((View) views.get(i)).getContext();
                while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                    context = ((ContextWrapper) context).getBaseContext();
                }
                if (context instanceof Activity) {
                    return (Activity) context;
                }
            }
        } catch (Exception e) {
            GPMLogger.d("windows: " + e.getMessage());
        }
        return null;
    }
}
