package com.syrotro.gcloud.msdk.pelronix.base;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXMessageUtils;

import java.util.HashMap;

/**
 * State shared by the web views: whether the browser screen runs, and where their results go (by default to the
 * scripts, as a plugin-operate-callback).
 */
public class WebViewUtils {
    public static boolean isRunning = false;

    public interface WebViewCallback {
        void embedwebviewCallback(int observerId, String retJson, String seqId);
    }

    public static WebViewCallback callback = new WebViewCallback() {
        @Override
        public void embedwebviewCallback(int observerId, String retJson, String seqId) {
            HashMap<String, String> info = new HashMap<>();
            info.put("observerID", String.valueOf(observerId));
            info.put("ret", retJson);
            MSDKPIXMessageUtils.sendMsgToJs(seqId, "plugin-operate-callback", info);
        }
    };
}
