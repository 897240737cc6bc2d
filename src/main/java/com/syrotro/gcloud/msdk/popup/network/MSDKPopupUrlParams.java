package com.syrotro.gcloud.msdk.popup.network;

import org.json.JSONObject;

/**
 * The parts of a popup server request that MSDKPopupUriUtils signs.
 */
public class MSDKPopupUrlParams {
    public String gameID;
    public String gameKey;
    public String installID;
    public String version;
    public String urlStr;
    public String actionPath;
    public int os = 1;
    public JSONObject postInfo = new JSONObject();
}
