package com.syrotro.gcloud.msdk.api.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The envelope of a message to the script VM: the sequence id of the call, the receiving module and its data.
 */
public class JSMessageModel {
    public String seqID;
    public String module;
    public String data;

    public JSMessageModel(String seqID, String module, String data) {
        this.seqID = seqID;
        this.module = module;
        this.data = data;
    }

    public String toJsonString() {
        JSONObject object = new JSONObject();
        try {
            object.put("seqID", seqID);
            object.put("module", module);
            object.put("data", data);
        } catch (JSONException e) {
            // keys and values are plain, put does not fail
        }
        return object.toString();
    }
}
