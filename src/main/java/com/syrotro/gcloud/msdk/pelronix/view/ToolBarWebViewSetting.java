package com.syrotro.gcloud.msdk.pelronix.view;

import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;

/**
 * The embedded web view's settings, read from the request's extraJson.
 */
public class ToolBarWebViewSetting {
    public static String getShareChannels(String extraJson) {
        return IT.getJsonString(extraJson, "WEBVIEW_SHARE_CHANNEL", "");
    }

    public static boolean isX5Enable(String extraJson) {
        return !IT.getJsonBoolean(extraJson, "WEBVIEW_X5_CLOSE_ANDROID", false);
    }

    public static boolean isX5UploadEnable(String extraJson) {
        return IT.getJsonBoolean(extraJson, "WEBVIEW_X5_UPLOAD_ANDROID", false);
    }

    public static boolean isPortraitBarEnable(String extraJson) {
        return IT.getJsonBoolean(extraJson, "WEBVIEW_PORTRAIT_BAR_HIDEABLE", false);
    }

    public static boolean isLandscapeBarEnable(String extraJson) {
        return IT.getJsonBoolean(extraJson, "WEBVIEW_LANDSCAPE_BAR_HIDEABLE", false);
    }

    public static boolean isToolBarEnable(String extraJson) {
        return IT.getJsonBoolean(extraJson, "toolBarEnable", true);
    }

    public static boolean isBackpressEnable(String extraJson) {
        return IT.getJsonBoolean(extraJson, "canBackPressed", false);
    }

    public static boolean isFullscreenEnable(String extraJson) {
        return IT.getJsonBoolean(extraJson, "WEBVIEW_IS_FULLSCREEN", false);
    }
}
