package com.syrotro.gcloud.msdk.pelronix.webview;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.syrotro.gcloud.msdk.pelronix.core.tools.CommonTools;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the page's calls ({"MsdkMethod": NAME, ...} sent by prompt) into messages for the browser screen's handler.
 */
public class JsProcessor {
    private static final String MSDK_METHOD = "MsdkMethod";
    private static final JsProcessor INSTANCE = new JsProcessor();

    private Handler handler;

    public static JsProcessor getInstance() {
        return INSTANCE;
    }

    public void init(Handler handler) {
        this.handler = handler;
    }

    public boolean canResolved(String message) {
        try {
            return new JSONObject(message).has(MSDK_METHOD);
        } catch (JSONException | NullPointerException e) {
            return false;
        }
    }

    private static int what(String method) {
        switch (method) {
            case "closeWebView": return 100;
            case "share": return 101;
            case "shareTimeline": return 102;
            case "shareFriend": return 103;
            case "setFullScreen": return 104;
            case "openInBrowser": return 105;
            case "sendToGame": return 106;
            case "setScreenOrientation": return 107;
            case "goBack": return 108;
            case "goForward": return 109;
            case "getPhoneNumber": return 110;
            case "notifyGame": return 112;
            default: return -1;
        }
    }

    public Message parseMessage(String message) {
        try {
            JSONObject object = new JSONObject(message);
            int what = what(object.getString(MSDK_METHOD));
            if (what < 0) {
                MSDKLog.d("", "unknown MsdkMethod : " + message);
                return null;
            }
            Bundle data = new Bundle();
            data.putString("jsonData", message);
            if (what == 104) {
                data.putBoolean("isFullScreen", object.optBoolean("isFullScreen"));
            } else if (what == 107) {
                data.putInt("screenOrientation", object.optInt("screenOrientation"));
            }
            Message msg = Message.obtain(handler, what);
            msg.setData(data);
            if (handler != null) {
                msg.sendToTarget();
            }
            return msg;
        } catch (JSONException e) {
            MSDKLog.e("", "parseMessage : " + e.getMessage());
            return null;
        }
    }

    public static boolean isAppInstall(Context context, String message) {
        try {
            return CommonTools.isAppInstalled(context, new JSONObject(message).optString("packageName"));
        } catch (JSONException e) {
            return false;
        }
    }
}
