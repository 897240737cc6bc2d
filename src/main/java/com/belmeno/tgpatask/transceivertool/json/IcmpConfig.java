package com.belmeno.tgpatask.transceivertool.json;

import org.json.JSONException;
import org.json.JSONObject;

/** The cloud control's "icmpConfig" for the ping monitor (all in ms but the count). */
public class IcmpConfig {
    private final int soTimeout;
    private final int sendCount;
    private final int sendInterval;
    private final int freq;

    public IcmpConfig(JSONObject obj) throws JSONException {
        soTimeout = obj.has("soTimeout") ? obj.getInt("soTimeout") : 500;
        sendCount = obj.has("sendCount") ? obj.getInt("sendCount") : 1;
        sendInterval = obj.has("sendInterval") ? obj.getInt("sendInterval") : 50;
        freq = obj.has("freq") ? obj.getInt("freq") : 1000;
    }

    public int getSoTimeout() {
        return soTimeout;
    }

    public int getSendCount() {
        return sendCount;
    }

    public int getSendInterval() {
        return sendInterval;
    }

    public int getFreq() {
        return freq;
    }
}
