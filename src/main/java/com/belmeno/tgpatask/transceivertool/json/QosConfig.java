package com.belmeno.tgpatask.transceivertool.json;

import org.json.JSONException;
import org.json.JSONObject;

/** The cloud control's "qosConfig": the carrier QoS type and the probes sent along with a request. */
public class QosConfig {
    private final String qosType;
    private final boolean detect;
    private final int detectFreq;
    private final int detectDuration;
    private final int detectTimeout;
    private final String securityTokenUrl;

    public QosConfig(JSONObject obj) throws JSONException {
        qosType = obj.has("qosType") ? obj.getString("qosType") : "";
        detect = obj.has("detect") && obj.getBoolean("detect");
        detectFreq = obj.has("detectFreq") ? obj.getInt("detectFreq") : 0;
        detectDuration = obj.has("detectDuration") ? obj.getInt("detectDuration") : 0;
        detectTimeout = obj.has("detectTimeout") ? obj.getInt("detectTimeout") : 0;
        securityTokenUrl = obj.has("securityTokenUrl") ? obj.getString("securityTokenUrl") : "";
    }

    /** "ctcc4G", "cmcc4G", "qCloud" or "". */
    public String getQosType() {
        return qosType;
    }

    public boolean isDetect() {
        return detect;
    }

    public int getDetectFreq() {
        return detectFreq;
    }

    public int getDetectDuration() {
        return detectDuration;
    }

    public int getDetectTimeout() {
        return detectTimeout;
    }

    public String getSecurityTokenUrl() {
        return securityTokenUrl;
    }
}
