package com.valneria.gpm.apm;

import android.content.Context;
import android.hardware.display.DisplayManager;

import com.valneria.gpm.cloudcontrol.APMCCStrategy;
import com.valneria.gpm.utils.GPMLogger;

/** Logs displays that are added, changed or removed (screen casting) when DISPLAY_LISTENER is on. */
public class VirtualDisplayListener implements DisplayManager.DisplayListener, ActivityStatusChangedInterface {
    private DisplayManager mDisplayManager = null;

    public VirtualDisplayListener(Context context, APMCCStrategy strategy) {
        if (strategy.isFeatureEnabled("DISPLAY_LISTENER")) {
            mDisplayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            if (mDisplayManager != null) {
                mDisplayManager.registerDisplayListener(this, null);
            }
        }
    }

    @Override
    public void onDisplayAdded(int displayId) {
        GPMLogger.i("display added " + displayId);
    }

    @Override
    public void onDisplayRemoved(int displayId) {
        GPMLogger.i("display removed " + displayId);
    }

    @Override
    public void onDisplayChanged(int displayId) {
        GPMLogger.i("display changed " + displayId);
    }

    @Override
    public void backgroud() {
    }

    @Override
    public void foreground() {
    }

    @Override
    public void onDestroy() {
        if (mDisplayManager != null) {
            mDisplayManager.unregisterDisplayListener(this);
        }
    }
}
