package com.syrotro.gcloud.msdk.api.webview;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to open a web page: the URL, how to show it, and the extra settings in extraJson.
 */
public class MSDKWebViewReqInfo extends JsonSerializable {
    @JsonProp("url")
    public String url;
    @JsonProp("screenType")
    public int screenType;
    @JsonProp("isBrowser")
    public boolean isBrowser;
    @JsonProp("isFullScreen")
    public boolean isFullScreen;
    @JsonProp("isUseURLEncode")
    public boolean isUseURLEncode;
    @JsonProp("extraJson")
    public String extraJson;

    public MSDKWebViewReqInfo() {
    }

    public MSDKWebViewReqInfo(JSONObject object) {
        super(object);
    }

    public MSDKWebViewReqInfo(String jsonStr) throws JSONException {
        super(jsonStr);
    }
}
