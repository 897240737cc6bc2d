/*
 * Mutable start/end pair carried in VideoCutAudioInfo, written to JSON under the keys start and
 * end and printed for logs. No ordering or unit is enforced.
 */
package com.rallaria.pandora.srp.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class Timestamp
{
    public long startTime;
    public long endTime;

    /**
     * Both bounds default to 0.
     */
    public Timestamp()
    {
        this(0, 0);
    }

    public Timestamp(long startTime, long endTime)
    {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * Builds a new object on each call, so changes to the result leave this instance untouched.
     */
    public JSONObject toJsonObject() throws JSONException
    {
        JSONObject obj = new JSONObject();
        obj.put("start", startTime);
        obj.put("end", endTime);
        return obj;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("Timestamp{");
        sb.append("startTime=").append(startTime);
        sb.append(", endTime=").append(endTime);
        sb.append('}');
        return sb.toString();
    }
}
