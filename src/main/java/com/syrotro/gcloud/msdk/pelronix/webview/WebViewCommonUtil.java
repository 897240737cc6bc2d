package com.syrotro.gcloud.msdk.pelronix.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.tbs.smtt.sdk.WebView;

public class WebViewCommonUtil {
    /**
     * http(s) pages load in the web view; any other scheme goes to the app that handles it.
     */
    public static boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            webView.getContext().startActivity(intent);
        } catch (Exception e) {
            MSDKLog.e("", "no app for " + url + " : " + e.getMessage());
        }
        return true;
    }

    public static boolean isSystemFullScreenSupport(Activity activity) {
        return !activity.isInMultiWindowMode();
    }
}
