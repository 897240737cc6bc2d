package com.syrotro.gcloud.msdk.popup.utils;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class UriUtils {
    /**
     * Adds each key of the JSON object as a query parameter; bad JSON leaves the URI as it is.
     */
    public static String appendParamsByJson(String uri, String json) {
        try {
            JSONObject obj = new JSONObject(json);
            Uri.Builder builder = Uri.parse(uri).buildUpon();
            for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
                String key = it.next();
                builder.appendQueryParameter(key, obj.optString(key));
            }
            return builder.build().toString();
        } catch (JSONException e) {
            MSDKPopupLog.e("appendParamsByJson: " + e);
            return uri;
        }
    }
}
