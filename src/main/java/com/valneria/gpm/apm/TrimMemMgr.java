package com.valneria.gpm.apm;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

import com.valneria.gpm.cloudcontrol.APMCCStrategy;
import com.valneria.gpm.utils.GPMLogger;

/** Logs the system's memory-trim calls while the APM module runs. */
public class TrimMemMgr implements ComponentCallbacks2, ActivityStatusChangedInterface {
    private final Context mContext;

    public TrimMemMgr(Context context, APMCCStrategy strategy) {
        mContext = context.getApplicationContext();
        mContext.registerComponentCallbacks(this);
    }

    @Override
    public void onTrimMemory(int level) {
        GPMLogger.i("trim memory " + level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
        GPMLogger.i("low memory");
    }

    @Override
    public void backgroud() {
    }

    @Override
    public void foreground() {
    }

    @Override
    public void onDestroy() {
        mContext.unregisterComponentCallbacks(this);
    }
}
