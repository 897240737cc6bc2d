package com.belmeno.tgpatask.transceivertool.json;

import android.os.Build;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The task-list request: who asks (user, app, device, network) in which scene.
 */
public class TaskReq {
    private String scene;

    public TaskReq(String scene) {
        this.scene = scene;
    }

    protected JSONObject generatePostJson() throws JSONException {
        TransceiverManager manager = TransceiverManager.getInstance();
        JSONObject param = new JSONObject();
        param.put("openid", manager.openid);
        param.put("xid", manager.xid);
        param.put("appid", manager.appid);
        param.put("sdk_version", manager.getVersion());
        param.put("scene", scene);
        param.put("plat", "Android");
        param.put("model", Build.MODEL);
        param.put("os_version", Build.VERSION.RELEASE);
        param.put("net_type", manager.netaccesstype);
        param.put("net_prot", manager.netprottype);
        return param;
    }

    /** The request body, or null when it cannot be built. */
    public String generatePostParam() {
        try {
            return generatePostJson().toString();
        } catch (JSONException e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[TaskReq.generatePostParam] " + e.toString());
            return null;
        }
    }
}
