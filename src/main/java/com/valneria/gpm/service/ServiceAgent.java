package com.valneria.gpm.service;

import android.content.Context;

import com.valneria.gpm.cloudcontrol.APMCCStrategy;
import com.valneria.gpm.utils.GPMLogger;

/** The process-alive monitor: the program declares no monitor service, so it only logs the switch. */
public class ServiceAgent {
    public void init(Context context, APMCCStrategy strategy) {
        if (strategy.isFeatureEnabled("PROCESS_ALIVE_MONITOR")) {
            GPMLogger.i("process alive monitor on, no monitor service declared");
        }
    }
}
