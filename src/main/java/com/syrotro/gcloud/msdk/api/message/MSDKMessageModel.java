package com.syrotro.gcloud.msdk.api.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A call for a module of the script VM: module, method, arguments as JSON text and their type.
 */
public class MSDKMessageModel {
    public String module;
    public String method;
    public String args;
    public MSDKArgumentType argType;

    public MSDKMessageModel(String module, String method, String args, MSDKArgumentType argType) {
        this.module = module;
        this.method = method;
        this.args = args;
        this.argType = argType;
    }

    public String toJsonString() {
        JSONObject object = new JSONObject();
        try {
            object.put("module", module);
            object.put("method", method);
            object.put("args", args);
            object.put("argType", argType.getValue());
        } catch (JSONException e) {
            // keys and values are plain, put does not fail
        }
        return object.toString();
    }
}
