package com.belmeno.tgpatask.transceivertool.json;

import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cloud control: which functions the SDK may run. Until a config has parsed, everything is off.
 */
public class ControlConfig {
    private boolean sdkAvailable = false;
    private boolean taskAvailable = false;
    private int delayStartTime = -1;
    private boolean taskCacheAvailable = false;
    private long taskStorageTime = 259200L;
    private List<String> releaseTaskFuncList = new ArrayList<>();
    private boolean signalpipeAvailable = false;
    private boolean stationAvailable = false;
    private boolean qosAvailable = false;
    private QosConfig qosConfig = null;
    private IcmpConfig icmpConfig = null;
    private boolean localMonitorAvailable = false;
    private List<String> localMonitorFuncList = new ArrayList<>();
    private boolean localTaskAvailable = false;
    private List<String> localTaskFuncList = new ArrayList<>();
    private boolean localTapdAvailable = false;
    private boolean localTaskShowToastAvailable = false;

    /** Every key is optional; a bad field stops the parse with false, and values read before it stay. */
    public boolean parseJson(JSONObject obj) {
        try {
            if (obj.has("task")) {
                taskAvailable = obj.getBoolean("task");
            }
            if (obj.has("delayStart")) {
                delayStartTime = obj.getInt("delayStart");
            }
            if (obj.has("taskCache")) {
                taskCacheAvailable = obj.getBoolean("taskCache");
            }
            if (obj.has("taskStorageTime")) {
                taskStorageTime = obj.getLong("taskStorageTime");
            }
            if (obj.has("releaseTaskFunc")) {
                releaseTaskFuncList = toList(obj.getJSONArray("releaseTaskFunc"));
            }
            if (obj.has("signalpipe")) {
                signalpipeAvailable = obj.getBoolean("signalpipe");
            }
            if (obj.has("station")) {
                stationAvailable = obj.getBoolean("station");
            }
            if (obj.has("qos")) {
                qosAvailable = obj.getBoolean("qos");
            }
            if (obj.has("qosConfig")) {
                qosConfig = new QosConfig(obj.getJSONObject("qosConfig"));
            }
            if (obj.has("icmpConfig")) {
                icmpConfig = new IcmpConfig(obj.getJSONObject("icmpConfig"));
            }
            if (obj.has("localMonitor")) {
                localMonitorAvailable = obj.getBoolean("localMonitor");
            }
            if (obj.has("localMonitorFunc")) {
                localMonitorFuncList = toList(obj.getJSONArray("localMonitorFunc"));
            }
            if (obj.has("localTask")) {
                localTaskAvailable = obj.getBoolean("localTask");
            }
            if (obj.has("localTaskFunc")) {
                localTaskFuncList = toList(obj.getJSONArray("localTaskFunc"));
            }
            if (obj.has("localTapd")) {
                localTapdAvailable = obj.getBoolean("localTapd");
            }
            if (obj.has("localTaskShowToast")) {
                localTaskShowToastAvailable = obj.getBoolean("localTaskShowToast");
            }
            sdkAvailable = !obj.has("sdk") || obj.getBoolean("sdk");
        } catch (JSONException e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[ControlConfig.parseJson] " + e.toString());
            return false;
        }
        return true;
    }

    private static List<String> toList(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    public boolean getSDKAvailable() {
        return sdkAvailable;
    }

    public boolean getTaskAvailable() {
        return taskAvailable;
    }

    public int getDelayStartTime() {
        return delayStartTime;
    }

    public boolean getTaskCacheAvailable() {
        return taskCacheAvailable;
    }

    public long getTaskStorageTime() {
        return taskStorageTime;
    }

    public List<String> getReleaseTaskFuncList() {
        return releaseTaskFuncList;
    }

    public boolean getSignalpipeAvailable() {
        return signalpipeAvailable;
    }

    public boolean getStationAvailable() {
        return stationAvailable;
    }

    public boolean getQosAvailable() {
        return qosAvailable;
    }

    public QosConfig getQosConfig() {
        return qosConfig;
    }

    public IcmpConfig getIcmpConfig() {
        return icmpConfig;
    }

    public boolean getLocalMonitorAvailable() {
        return localMonitorAvailable;
    }

    public List<String> getLocalMonitorFuncList() {
        return localMonitorFuncList;
    }

    public boolean getLocalTaskAvailable() {
        return localTaskAvailable;
    }

    public List<String> getLocalTaskFuncList() {
        return localTaskFuncList;
    }

    public boolean getLocalTapdAvailable() {
        return localTapdAvailable;
    }

    public boolean getLocalTaskShowToastAvailable() {
        return localTaskShowToastAvailable;
    }
}
