package com.belmeno.tgpatask.transceivertool.json;

import com.belmeno.tgpatask.TransceiverManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The custom-pipe request: the task request's fields plus the caller's "data"
 */
public class CustomPipeReq extends TaskReq {
    private HashMap<String, String> data;

    public CustomPipeReq(HashMap<String, String> data) {
        super(TransceiverManager.getInstance().scene);
        this.data = data;
    }

    @Override
    protected JSONObject generatePostJson() throws JSONException {
        JSONObject param = super.generatePostJson();
        JSONObject dataObj = new JSONObject();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            dataObj.put(entry.getKey(), entry.getValue());
        }
        param.put("data", dataObj);
        return param;
    }
}
