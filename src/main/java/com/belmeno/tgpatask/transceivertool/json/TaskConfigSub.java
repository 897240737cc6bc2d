/*
 * Holds one sub-task parsed from a task JSON object. parseJson fills the id, name, release time, a
 * string map of the non-null msg entries and the task type, then keeps the object in rawObj.
 * generateJsonString re-serialises that object, including any releaseTime parseJson added.
 */
package com.belmeno.tgpatask.transceivertool.json;

import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief 子任务结构
 */
public class TaskConfigSub {
    public long taskID;
    public String name;
    public long releaseTime;
    public String taskType = "";
    /**
     * Not cleared by parseJson, so parsing again into the same instance merges new entries over
     * old ones.
     */
    public HashMap<String/*key*/,String/*value*/> msg = new HashMap<>();
    public JSONObject rawObj;//原始的json类型

    /**
     * 解析json字符串
     * @param obj, task的json obj
     * @return true表示成功， false表示失败
     */
    public boolean parseJson(JSONObject obj){
        // taskID, name and msg are required; if one is missing, false is returned, rawObj is left
        // unchanged and fields set earlier in the call stay set.
        try {
            taskID = obj.getLong("taskID");
            name = obj.getString("name");

            if(!obj.has("releaseTime")) {
                releaseTime = System.currentTimeMillis();
                // The caller's object is modified here, so the stamped time survives into rawObj.
                obj.put("releaseTime", releaseTime);
            }else {
                releaseTime = obj.getLong("releaseTime");
            }

            JSONObject msgObj = obj.getJSONObject("msg");
            Iterator<String> it = msgObj.keys();
            while (it.hasNext()) {
                String key = it.next();
                if(!msgObj.isNull(key)) {
                    msg.put(key, msgObj.getString(key));
                    if (key.compareToIgnoreCase("taskType") == 0) {
                        taskType = msgObj.getString(key);
                    }
                }
            }

            rawObj = obj;
        } catch (JSONException e) {
            LogUtil.e(ConfigConsts.LOG_TAG,  e.toString());
            return false;
        }

        return true;
    }

    /**
     * @brief 重新生成json字符串
     */
    public String generateJsonString(){
        if(rawObj != null){
            return rawObj.toString();
        }else{
            return null;
        }
    }

}
