package com.belmeno.tgpatask.transceivertool.json;

import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The probe server's answer: a code, the client's ip, the task list and extra data. */
public class TaskConfig {
    public int code;
    public String ip;
    public ArrayList<TaskConfigSub> task = new ArrayList<>();
    public Map<String, String> data = new HashMap<>();

    public boolean parseJson(JSONObject obj) {
        try {
            code = obj.getInt("code");
            ip = obj.optString("ip", "");
            if (obj.has("task")) {
                JSONArray tasks = obj.getJSONArray("task");
                for (int i = 0; i < tasks.length(); i++) {
                    TaskConfigSub sub = new TaskConfigSub();
                    if (sub.parseJson(tasks.getJSONObject(i))) {
                        task.add(sub);
                    }
                }
            }
            if (obj.has("data")) {
                JSONObject dataObj = obj.getJSONObject("data");
                Iterator<String> it = dataObj.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    data.put(key, dataObj.getString(key));
                }
            }
        } catch (JSONException e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[TaskConfig.parseJson] " + e.toString());
            return false;
        }
        return true;
    }
}
