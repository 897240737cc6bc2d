package com.syrotro.gcloud.msdk.api.webview;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a web view reports back: the message type and its JSON data, and for an embedded view its progress and URL.
 */
public class MSDKWebViewRet extends MSDKRet {
    @JsonProp("msgType")
    public int msgType;
    @JsonProp("msgJsonData")
    public String msgJsonData;
    @JsonProp("embedProgress")
    public int embedProgress;
    @JsonProp("embedUrl")
    public String embedUrl;

    public MSDKWebViewRet() {
    }

    public MSDKWebViewRet(JSONObject object) {
        super(object);
    }

    public MSDKWebViewRet(String jsonStr) throws JSONException {
        super(jsonStr);
    }
}
