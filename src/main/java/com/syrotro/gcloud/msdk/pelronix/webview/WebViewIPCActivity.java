package com.syrotro.gcloud.msdk.pelronix.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewRet;
import com.syrotro.gcloud.msdk.pelronix.base.WebViewUtils;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import org.json.JSONException;

/**
 * Carries a message of the browser screen back to the game's side (WebViewUtils.callback) and finishes; type 21
 * (the screen closed) also marks the browser as no longer running.
 */
public class WebViewIPCActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        MSDKWebViewRet ret = new MSDKWebViewRet();
        ret.msgType = intent.getIntExtra("ipc_webview_msg_type", 0);
        ret.msgJsonData = intent.getStringExtra("ipc_webview_msg");
        ret.retCode = 0;
        if (ret.msgType == 21) {
            WebViewUtils.isRunning = false;
        }
        try {
            WebViewUtils.callback.embedwebviewCallback(intent.getIntExtra("webview_key_observer_id", -1),
                    ret.toJSONString(), intent.getStringExtra("webview_key_seq_id"));
        } catch (JSONException e) {
            MSDKLog.e("", "WebViewIPCActivity : " + e.getMessage());
        }
        finish();
    }
}
