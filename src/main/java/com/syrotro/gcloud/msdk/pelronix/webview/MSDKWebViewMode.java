package com.syrotro.gcloud.msdk.pelronix.webview;

public class MSDKWebViewMode {
    private static MSDKWebViewModeType mode = MSDKWebViewModeType.DefaultMode;

    public static MSDKWebViewModeType GetWebViewMode() {
        return mode;
    }

    public static void SetWebViewMode(MSDKWebViewModeType type) {
        mode = type;
    }
}
