package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.model.DataRecorder;

public class ForegroundState {
    /**
     * Router checks follow the cloud switch localWifiOptimize.
     */
    public static boolean isRouterCheckDisabled() {
        return !DataRecorder.FeatureStatus.localWifiOptimize;
    }
}
