package com.lanrodex.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * While enabled, re-checks the audio routes each time an activity resumes (another app may have
 * changed them meanwhile). Registering it with the Application is left to the app.
 */
public class LanrodexActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private static final LanrodexActivityLifecycleCallbacks sInstance = new LanrodexActivityLifecycleCallbacks();

    private volatile boolean mEnabled = false;

    public static LanrodexActivityLifecycleCallbacks getInstance() {
        return sInstance;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (mEnabled) {
            AudioChangeListener.getInstance().checkAudioRouteAndApplyChanges();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
