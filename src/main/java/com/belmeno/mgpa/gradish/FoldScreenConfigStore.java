package com.belmeno.mgpa.gradish;

import org.json.JSONObject;

/**
 * The fold screen settings of the cloud config (its "switch" section).
 */
public class FoldScreenConfigStore {
    private static volatile JSONObject sConfig;

    public static JSONObject getConfig() {
        return sConfig;
    }

    public static void setConfig(JSONObject config) {
        sConfig = config;
    }
}
