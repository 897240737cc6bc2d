/*
 * Result for tool calls that adds a link field, mapped to the JSON key "link", on top of MSDKRet.
 * Each constructor passes straight to the base class, and toString prints only the link.
 */
package com.syrotro.gcloud.msdk.api.tools;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKToolsRet extends MSDKRet {

    @JsonProp("link")
    public String link;

    public MSDKToolsRet() {

    }

    public MSDKToolsRet(int errorCode) {
        super(errorCode);
    }

    public MSDKToolsRet(JSONObject jsonObj) {
        super(jsonObj);
    }

    public MSDKToolsRet(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    @Override
    public String toString() {
        return "MSDKToolsRet{" +
                "link=" + link +
                '}';
    }
}
