/*
 * Push result: extends MSDKRet with a type code and a notification string, both tagged by JSON
 * keys, and can also set the inherited retCode and thirdCode directly.
 */
package com.syrotro.gcloud.msdk.api.push;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKPushRet extends MSDKRet {
    @JsonProp("type")
    public int type;

    @JsonProp("notification")
    public String notification;

    /**
     * Writes retCode and thirdCode straight into the inherited fields after the implicit no-arg
     * super constructor runs, instead of going through super(retCode).
     */
    public MSDKPushRet(int retCode, int thirdCode) {
        this.retCode = retCode;
        this.thirdCode = thirdCode;
    }

    /**
     * Leaves type at 0 and notification null.
     */
    public MSDKPushRet() {
    }

    public MSDKPushRet(int retCode) {
        super(retCode);
    }

    public MSDKPushRet(JSONObject object) {
        super(object);
    }

    public MSDKPushRet(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    /**
     * Also prints the inherited retMsg, thirdMsg and extraJson fields alongside the two declared
     * here.
     */
    @Override
    public String toString() {
        return "MSDKPushRet{" +
                "type=" + type +
                ", retCode=" + retCode +
                ", notification='" + notification + '\'' +
                ", retMsg='" + retMsg + '\'' +
                ", thirdCode=" + thirdCode +
                ", thirdMsg='" + thirdMsg + '\'' +
                ", extraJson='" + extraJson + '\'' +
                '}';
    }
}
