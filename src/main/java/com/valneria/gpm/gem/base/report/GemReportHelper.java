package com.valneria.gpm.gem.base.report;

import com.valneria.gpm.gem.GemModule;
import com.valneria.gpm.jni.GPMNativeHelper;
import com.valneria.gpm.utils.GPMLogger;

import java.util.HashMap;
import java.util.Map;

/** Builds a native report event from a name and its parameters, with the player's open id, and sends it. */
public class GemReportHelper {
    private final boolean mDebug;
    private final GemModule mModule;

    public GemReportHelper(boolean debug, GemModule module) {
        mDebug = debug;
        mModule = module;
    }

    public void reportEvent(String name, Map<String, String> params) {
        long handle = GPMNativeHelper.createReportEvent(name);
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                GPMNativeHelper.addSS(handle, e.getKey(), e.getValue());
            }
        }
        GPMNativeHelper.addSS(handle, "openid", mModule.getOpenId());
        GPMNativeHelper.report(handle);
        GPMNativeHelper.destroyReportEvent(handle);
        if (mDebug) {
            GPMLogger.d("report " + name);
        }
    }

    public void reportInitEvent(int createTimeSec, boolean debug) {
        Map<String, String> params = new HashMap<>();
        params.put("create_time", String.valueOf(createTimeSec));
        params.put("debug", String.valueOf(debug));
        reportEvent("gsdk_init", params);
    }
}
