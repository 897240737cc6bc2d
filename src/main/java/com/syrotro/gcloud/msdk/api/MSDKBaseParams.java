package com.syrotro.gcloud.msdk.api;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;

/**
 * Parameters every plugin call receives from the engine as JSON.
 */
public class MSDKBaseParams extends JsonSerializable {
    @JsonProp("seqID")
    public String seqID;

    public MSDKBaseParams(String jsonStr) throws JSONException {
        super(jsonStr);
    }
}
