package com.syrotro.gcloud.msdk.pelronix.webview;

/**
 * Who opened the browser screen: the SDK itself, the game, or the GCloud layer.
 */
public enum MSDKWebViewModeType {
    DefaultMode,
    GameMode,
    GCloudMode
}
