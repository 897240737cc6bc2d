/*
 * Carries the minors state as three int fields tagged with JSON keys, filled either directly by
 * the three-value constructor or from a JSONObject or JSON string through the JsonSerializable
 * base.
 */
package com.syrotro.gcloud.msdk.api.minors;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKMinorsRet extends JsonSerializable {
    @JsonProp("mode")
    public int mode;//防沉迷类型
    @JsonProp("enabled")
    public int enabled;//防沉迷是否开启
    @JsonProp("ageRange")
    public int ageRange;//年龄分层，没有则为0

    /**
     * Leaves all three fields at 0.
     */
    public MSDKMinorsRet(){
    };

    public MSDKMinorsRet(JSONObject object) {
        super(object);
    }

    /**
     * Declared to throw JSONException, so text that is not valid JSON reaches the caller as that
     * exception.
     */
    public MSDKMinorsRet(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    /**
     * Sets the fields directly, for building a result in Java without any JSON.
     */
    public MSDKMinorsRet(int mode, int enabled, int ageRange) {
        this.mode = mode;
        this.enabled = enabled;
        this.ageRange = ageRange;
    }

    @Override
    public String toString() {
        return "MSDKMinorsRet{" +
                "mode=" + mode +
                ", enabled=" + enabled +
                ", ageRange=" + ageRange +
                '}';
    }
}
