package com.belmeno.tgpatask.transceivertool.json;

import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.local.LocalTaskCMD;
import com.belmeno.tgpatask.transceivertool.local.LocalTaskType;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A local task the game asks for: {"type", "cmd", "name", "action", "param":{...}}. type and cmd
 * are required; names the enums do not know leave taskType or taskCMD null.
 */
public class LocalTaskParam {
    public String type;
    public String cmd;
    public String name = "";
    public String action = "";
    public String data;
    public HashMap<String, String> param = new HashMap<>();
    public LocalTaskType taskType;
    public LocalTaskCMD taskCMD;

    public boolean parseJson(String json) {
        try {
            return parseJson(new JSONObject(json));
        } catch (JSONException | NullPointerException e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[LocalTaskParam.parseJson] " + e.toString());
            return false;
        }
    }

    public boolean parseJson(JSONObject obj) {
        try {
            type = obj.getString("type");
            cmd = obj.getString("cmd");
            name = obj.optString("name", name);
            action = obj.optString("action", action);
            taskType = null;
            for (LocalTaskType t : LocalTaskType.values()) {
                if (t.getType().equalsIgnoreCase(type)) {
                    taskType = t;
                }
            }
            taskCMD = null;
            for (LocalTaskCMD c : LocalTaskCMD.values()) {
                if (c.getCMD().equalsIgnoreCase(cmd)) {
                    taskCMD = c;
                }
            }
            if (obj.has("param")) {
                JSONObject paramObj = obj.getJSONObject("param");
                data = paramObj.toString();
                Iterator<String> it = paramObj.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    param.put(key, paramObj.getString(key));
                }
            }
        } catch (JSONException e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[LocalTaskParam.parseJson] " + e.toString());
            return false;
        }
        return true;
    }

    public static String generateJsonStr(LocalTaskParam localTaskParam) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", localTaskParam.type);
            obj.put("cmd", localTaskParam.cmd);
            obj.put("name", localTaskParam.name);
            obj.put("action", localTaskParam.action);
            JSONObject paramObj = new JSONObject();
            for (Map.Entry<String, String> entry : localTaskParam.param.entrySet()) {
                paramObj.put(entry.getKey(), entry.getValue());
            }
            obj.put("param", paramObj);
            return obj.toString();
        } catch (JSONException e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[LocalTaskParam.generateJsonStr] " + e.toString());
            return "";
        }
    }
}
