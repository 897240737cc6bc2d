/*
 * Holds the settings for one video edit: time ranges, playback speed, background music, header,
 * tail, source and destination paths, and a cover flag. Callers fill it either through the
 * constructors or by passing a JSON object to fromJson, which overwrites fields; eventID is never
 * read from JSON.
 */
package com.rallaria.pandora.srp;

import com.rallaria.pandora.srp.sdk.Timestamp;
import com.rallaria.pandora.srp.util.log.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoEditInfo {
    public Timestamp[] tss;
    public float speed;
    public String bgmFilePath;
    public String header;
    public String tail;
    public int eventID;
    public String srcVideo;
    /**
     * Starts as an empty string instead of null, and fromJson replaces it only when the key is
     * present.
     */
    public String destVideo = "";
    public boolean cover;

    /**
     * Leaves tss null and speed at 0 until fromJson or a caller sets them.
     */
    public VideoEditInfo() {
    }

    public VideoEditInfo(int eventID, String srcVideo) {
        this.eventID = eventID;
        this.srcVideo = srcVideo;
    }

    /**
     * Absent optional keys leave their fields unchanged. "timestamps" is required: without it the
     * error is only logged and tss keeps its old value. A bad entry leaves that slot and later
     * ones null or only partly set.
     */
    public void fromJson(JSONObject json) {
        try {
            if (json.has("speed")) {
                // The JSON double is narrowed to float, so a value such as 1.1 is stored as the
                // nearest float.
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

            if (json.has("srcVideo")) {
                this.srcVideo = json.getString("srcVideo");
            }

            if (json.has("destVideo")) {
                this.destVideo = json.getString("destVideo");
            }

            if (json.has("cover")) {
                this.cover = json.getBoolean("cover");
            }

            JSONArray tsArray = json.getJSONArray("timestamps");
            // An empty "timestamps" array gives a zero-length tss, not null.
            tss = new Timestamp[tsArray.length()];
            for (int i = 0; i < tsArray.length(); ++i) {
                tss[i] = new Timestamp();
                tss[i].startTime = tsArray.getJSONObject(i).getLong("start");
                tss[i].endTime = tsArray.getJSONObject(i).getLong("end");
            }
        } catch (Exception e) {
            // A key of the wrong type, such as "speed": "fast", stops parsing here, so later keys,
            // including "timestamps", are not read.
            LogUtil.e("VideoEditInfo", e.getMessage());
        }
    }
}
