package com.syrotro.gcloud.msdk.core.report;

import java.util.HashMap;

/**
 * An analytics plugin, built by MSDKPluginReport through its no-argument constructor.
 */
public interface ReportInterface {
    void init();

    void reportEvent(String seqID, String eventName, HashMap<String, String> params, boolean isRealTime, String extraJson);

    void setPushToken(String seqID, String token);
}
