/*
 * Holds one incoming message split into a module name, an observer ID and the raw args JSON text,
 * built either directly or by parse from a JSON string.
 */
package com.syrotro.gcloud.msdk.api.message;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKReceiveMessageModel {
    public String module;
    public int observerID;
    public String argsJsonStr;

    public MSDKReceiveMessageModel(String module, int observerID, String argsJsonStr) {
        this.module = module;
        this.observerID = observerID;
        this.argsJsonStr = argsJsonStr;
    }

    /**
     * Throws JSONException if the text is not a JSON object or lacks any of the three keys; args
     * is kept as a string rather than parsed further.
     */
    static public MSDKReceiveMessageModel parse(String jsonStr)throws JSONException{
        JSONObject object= new JSONObject(jsonStr);
        String module = object.getString("module");
        int observerID = object.getInt("observerID");
        String argsJsonStr = object.getString("args");
        return new MSDKReceiveMessageModel(module,observerID,argsJsonStr);
    }
}
