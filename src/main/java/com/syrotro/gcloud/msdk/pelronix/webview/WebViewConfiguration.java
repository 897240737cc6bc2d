package com.syrotro.gcloud.msdk.pelronix.webview;

/**
 * How the browser screen looks and behaves, as the game configures it.
 */
public class WebViewConfiguration {
    public String loadingColor = "";
    public String toolbarBackgroundColor = "333333";
    public int titleBarAlpha = 100;
    public String toolbarColor = "333333";
    public int toolbarAlpha = 100;
    public String msdkGameID = "";
    public String msdkDeviceID = "";
    public boolean x5Close = false;
    public boolean x5Upload = false;
    public boolean portraitBar = false;
    public boolean landscapeBar = false;
    public boolean isFullScreen = false;
    public String shareChannel = "";
    public boolean backDisable = false;
    public boolean isDebug = false;

    @Override
    public String toString() {
        return "WebViewConfiguration{loadingColor=" + loadingColor + ", toolbarBackgroundColor=" + toolbarBackgroundColor
                + ", toolbarColor=" + toolbarColor + ", shareChannel=" + shareChannel + ", isFullScreen=" + isFullScreen + '}';
    }
}
