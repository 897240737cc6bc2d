package com.belmeno.mgpa.gradish;

import org.json.JSONObject;

public class SdkConfigLoader {
    /**
     * The "config" section of the cloud config, {} before one is applied.
     */
    public static JSONObject getConfig() {
        JSONObject raw = ConfigHolder.getInstance().config.raw;
        return raw != null ? raw : new JSONObject();
    }
}
