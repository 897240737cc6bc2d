// Stand-in for the X5 web engine's WebViewClient (com.tbs.smtt): the page callbacks its callers override, fed by
// WebView from android.webkit.WebViewClient with the X5 WebView.
package com.tbs.smtt.sdk;

import android.graphics.Bitmap;

public class WebViewClient {
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }
}
