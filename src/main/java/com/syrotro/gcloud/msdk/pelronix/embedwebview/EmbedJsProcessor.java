package com.syrotro.gcloud.msdk.pelronix.embedwebview;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.view.ToolBarWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The embedded web view's script bridge: the game's calls go to the page's msdkCall, the page's calls
 * ({"MsdkMethod": NAME, ...}) close the view or go to the game.
 */
public class EmbedJsProcessor {
    private final ToolBarWebView webView;

    public EmbedJsProcessor(ToolBarWebView webView) {
        this.webView = webView;
    }

    public void sendToJs(String json) {
        webView.evaluateJavascript("msdkCall('" + json.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r") + "')");
    }

    public boolean processJsMessage(String json) {
        String method;
        try {
            JSONObject object = new JSONObject(json);
            if (!object.has("MsdkMethod")) {
                return false;
            }
            method = object.getString("MsdkMethod");
        } catch (JSONException | NullPointerException e) {
            return false;
        }
        if ("closeWebView".equals(method)) {
            webView.close();
        } else {
            EmbedWebViewManager.getInstance().sendJsToGame(json);
        }
        return true;
    }

    public void onResume() {
        MSDKLog.d("", "EmbedJsProcessor onResume");
    }

    public void onStop() {
        MSDKLog.d("", "EmbedJsProcessor onStop");
    }
}
