// Stand-in for a vendor analytics SDK plugin ("Host"): prints each call it receives.
package com.syrotro.gcloud.msdk.report;

import com.syrotro.gcloud.msdk.core.report.ReportInterface;

import java.util.HashMap;

import host.ProxyLine;

public class HostReport implements ReportInterface {
    @Override
    public void init() {
        ProxyLine.print("init");
    }

    @Override
    public void reportEvent(String seqID, String eventName, HashMap<String, String> params, boolean isRealTime, String extraJson) {
        ProxyLine.print("reportEvent", seqID, eventName, params, isRealTime, extraJson);
    }

    @Override
    public void setPushToken(String seqID, String token) {
        ProxyLine.print("setPushToken", seqID, token);
    }
}
