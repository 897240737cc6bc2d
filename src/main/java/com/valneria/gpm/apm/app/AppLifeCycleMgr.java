/*
 * Tracks whether the app has gone to the background by attaching one activity lifecycle callback
 * to the Application, and reports each switch to the native layer. getInstance creates the
 * singleton, and its constructor builds the static callback object. registerLifeCycle must then be
 * called with any Context to attach that callback. On each activity stop, getTopActivityName uses
 * reflection on ActivityThread to look for an unpaused activity; if none is found, the flag is set
 * and a paused status is posted. The next activity start clears the flag and posts a resumed
 * status plus the current network state.
 */
package com.valneria.gpm.apm.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.ArrayMap;

import com.valneria.gpm.apm.NetworkUtil;
import com.valneria.gpm.jni.GPMNativeHelper;
import com.valneria.gpm.utils.GPMLogger;
import com.valneria.gpm.utils.Pair;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

public class AppLifeCycleMgr {

    /**
     * Created on the first getInstance call; creating it also assigns the static sCallbacks.
     */
    private static AppLifeCycleMgr lifecycleHelper;
    /**
     * True from the moment onActivityStopped finds no unpaused activity until the next
     * onActivityStarted; read through inBackGround.
     */
    private boolean isBackGround = false;
    /**
     * Static and built once, so registerLifeCycle can unregister and register the very same
     * object.
     */
    private static Application.ActivityLifecycleCallbacks sCallbacks;

    private AppLifeCycleMgr() {
        sCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // Only the first start after a background switch posts anything; starts while
                // already in the foreground, such as moving between activities, post nothing.
                if (isBackGround) {
                    //back to foreground
                    GPMLogger.d("APP foreground");
                    // Code 3 with "resumed" is the counterpart of code 4 with "paused" posted in
                    // onActivityStopped.
                    GPMNativeHelper.postFbStatus(3, "resumed", "APP");
                    // Connectivity is read again on return, and the pair's int and boolean are
                    // passed to native as they are.
                    Pair<Integer, Boolean> netState = NetworkUtil.getNetworkState(activity);
                    GPMNativeHelper.postNetworkState(netState.getLeft(), netState.getRight());
                    // Cleared after posting, so later starts in the foreground do not repost.
                    isBackGround = false;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // A null result means either that no activity record is unpaused or that the
                // reflection failed; both cases are treated as going to the background.
                if (getTopActivityName() == null) {
                    //back to background
                    GPMLogger.d("APP background");
                    isBackGround = true;
                    GPMNativeHelper.postFbStatus(4, "paused", "APP");
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        };
    }

    public static AppLifeCycleMgr getInstance() {
        if (lifecycleHelper == null) {
            lifecycleHelper = new AppLifeCycleMgr();
        }
        return lifecycleHelper;
    }

    public boolean inBackGround() {
        return isBackGround;
    }

    @SuppressLint("PrivateApi")
    @SuppressWarnings("unchecked")
    private static String getTopActivityName() {
        String topActivity = null;
        Class activityThreadClass = null;
        try {
            activityThreadClass = Class.forName("android.app.ActivityThread");

            Object activityThread = null;
            Method method = activityThreadClass.getMethod("currentActivityThread");
            // currentActivityThread is static, so it is invoked with a null receiver.
            activityThread = method.invoke(null);

            Field activitiesFiled = activityThreadClass.getDeclaredField("mActivities");
            activitiesFiled.setAccessible(true);
            Map activities = (ArrayMap) activitiesFiled.get(activityThread);
            // With no activity records, the method returns null, which the caller reads as
            // background.
            if (activities.size() < 1) {
                return topActivity;
            }

            // With several unpaused records, the map's iteration order decides which name is
            // returned.
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(activityRecord);
                    topActivity = activity.getClass().getName();
                    break;
                }
            }
        } catch (Exception e) {
            // Any reflection failure is printed and the method returns the value found so far,
            // which is null unless a name was already set.
            e.printStackTrace();
        }
        return topActivity;
    }

    public void registerLifeCycle(Context context) {
        Application application = null;
        // Only an application context that is an Application instance is accepted; otherwise an
        // error is logged and nothing is registered.
        if(context.getApplicationContext() instanceof Application){
            GPMLogger.d("Get ApplicationContext");
            application = (Application) context.getApplicationContext();
        }
        if (application == null) {
            GPMLogger.e("Get ApplicationContext error, lifecycle register failed");
            return;
        }
        try {
            // Unregistering first keeps repeated calls from stacking duplicate registrations of
            // the same callback.
            application.unregisterActivityLifecycleCallbacks(sCallbacks);
            application.registerActivityLifecycleCallbacks(sCallbacks);
        } catch (Exception e) {
            GPMLogger.e("register lifecycle error: " + e.getMessage());
            return;
        }
    }
}
