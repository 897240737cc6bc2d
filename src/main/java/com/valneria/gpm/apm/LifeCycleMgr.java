package com.valneria.gpm.apm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.valneria.gpm.apm.app.AppLifeCycleMgr;
import com.valneria.gpm.utils.ActivityHelper;
import com.valneria.gpm.utils.ApplicationProvider;
import com.valneria.gpm.utils.GPMLogger;

import java.util.ArrayList;
import java.util.List;

/** Turns activity callbacks into background/foreground/destroy calls on the APM collectors. */
public class LifeCycleMgr {
    private static int sStarted = 0;
    private static int sCreated = 0;

    public static void registerLifeCycle(Context context, List<ActivityStatusChangedInterface> observers) {
        final List<ActivityStatusChangedInterface> obs = new ArrayList<>(observers);
        // The activity in front was created and started before this registration.
        sCreated = ActivityHelper.getCurrentActivity() != null ? 1 : 0;
        sStarted = ActivityHelper.getCurrentActivity() != null ? 1 : 0;
        Application app = ApplicationProvider.get(context);
        if (app == null) {
            GPMLogger.e("no application, lifecycle not registered");
            return;
        }
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                sCreated++;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (sStarted++ == 0) {
                    for (ActivityStatusChangedInterface o : obs) {
                        o.foreground();
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                ActivityHelper.setResumedActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                ActivityHelper.setResumedActivity(null);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The activity in front started before registration, so the count never goes below 0.
                sStarted = Math.max(0, sStarted - 1);
                if (sStarted == 0) {
                    for (ActivityStatusChangedInterface o : obs) {
                        o.backgroud();
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (--sCreated == 0) {
                    for (ActivityStatusChangedInterface o : obs) {
                        o.onDestroy();
                    }
                }
            }
        });
        AppLifeCycleMgr.getInstance().registerLifeCycle(context);
    }
}
