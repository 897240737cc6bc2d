package com.syrotro.gcloud.msdk.api.login;

import com.syrotro.gcloud.msdk.api.MSDKBaseParams;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;

/**
 * Login parameters: the login method and the channel's extra JSON.
 */
public class MSDKLoginParams extends MSDKBaseParams {
    @JsonProp("methodID")
    public int methodID;
    @JsonProp("extraJson")
    public String extraJson;

    public MSDKLoginParams(String jsonStr) throws JSONException {
        super(jsonStr);
    }
}
