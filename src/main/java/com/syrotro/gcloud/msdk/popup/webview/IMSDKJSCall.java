package com.syrotro.gcloud.msdk.popup.webview;

import com.syrotro.gcloud.msdk.popup.IMSDKPopupWindowCallback;

/**
 * A popup page's answer, sent from its script.
 */
public interface IMSDKJSCall {
    void onJSCall(IMSDKPopupWindowCallback.Action action, String data);
}
