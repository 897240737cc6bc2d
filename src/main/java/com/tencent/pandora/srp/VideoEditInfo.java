package com.tencent.pandora.srp;

import com.tencent.pandora.srp.sdk.Timestamp;
import com.tencent.pandora.srp.util.log.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoEditInfo {
    public Timestamp[] tss;
    public float speed;
    public String bgmFilePath;
    public String header;
    public String tail;

    /**
     * Absent optional keys leave their fields unchanged. "timestamps" is required: without it the
     * error is only logged and tss keeps its old value. A bad entry leaves that slot and later
     * ones null or only partly set.
     */
    public void fromJson(JSONObject json) {
        try {
            if (json.has("speed")) {
                this.speed = (float) json.getDouble("speed");
            }

            if (json.has("bgmFilePath")) {
                this.bgmFilePath = json.getString("bgmFilePath");
            }

            if (json.has("header")) {
                this.header = json.getString("header");
            }

            if (json.has("tail")) {
                this.tail = json.getString("tail");
            }

            JSONArray tsArray = json.getJSONArray("timestamps");
            tss = new Timestamp[tsArray.length()];
            for (int i = 0; i < tsArray.length(); ++i) {
                tss[i] = new Timestamp();
                tss[i].startTime = tsArray.getJSONObject(i).getLong("start");
                tss[i].endTime = tsArray.getJSONObject(i).getLong("end");
            }
        } catch (Exception e) {
            LogUtil.e("VideoEditInfo", e.getMessage());
        }
    }
}
