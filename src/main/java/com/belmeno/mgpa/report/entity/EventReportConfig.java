package com.belmeno.mgpa.report.entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The "eventReport" section of the cloud config: {"allowedKeys":[...], "sampling":bool,
 * "key2Engine":{"event":"1"|"2"}} ("1" the own reporter, "2" TDM).
 */
public class EventReportConfig {
    private final Set<String> allowedReportKeys = new HashSet<>();
    private final boolean samplingEventReport;
    private final Map<String, String> key2Engine = new HashMap<>();

    public EventReportConfig(JSONObject json) {
        JSONArray keys = json.optJSONArray("allowedKeys");
        for (int i = 0; keys != null && i < keys.length(); i++) {
            allowedReportKeys.add(keys.optString(i));
        }
        samplingEventReport = json.optBoolean("sampling", false);
        JSONObject engines = json.optJSONObject("key2Engine");
        if (engines != null) {
            for (Iterator<String> it = engines.keys(); it.hasNext(); ) {
                String key = it.next();
                key2Engine.put(key, engines.optString(key));
            }
        }
    }

    public Set<String> getAllowedReportKeys() {
        return allowedReportKeys;
    }

    public boolean isSamplingEventReport() {
        return samplingEventReport;
    }

    public Map<String, String> getKey2Engine() {
        return key2Engine;
    }
}
