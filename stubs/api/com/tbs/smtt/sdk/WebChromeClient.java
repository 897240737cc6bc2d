// Stand-in for the X5 web engine's WebChromeClient (com.tbs.smtt): the browser-chrome callbacks its callers
// override, fed by WebView from android.webkit.WebChromeClient with the X5 WebView; defaults do nothing.
package com.tbs.smtt.sdk;

import android.net.Uri;
import android.view.View;

import com.tbs.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tbs.smtt.export.external.interfaces.JsPromptResult;
import com.tbs.smtt.export.external.interfaces.JsResult;
import com.tbs.smtt.export.external.interfaces.PermissionRequest;

public class WebChromeClient {
    public abstract static class FileChooserParams {
        public abstract String[] getAcceptTypes();

        public abstract int getMode();
    }

    public void onReceivedTitle(WebView view, String title) {
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return false;
    }

    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        return false;
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
    }

    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
    }

    public void onHideCustomView() {
    }

    public void onPermissionRequest(PermissionRequest request) {
        request.deny();
    }
}
