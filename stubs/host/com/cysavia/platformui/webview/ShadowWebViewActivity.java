// Plays the platform UI library's native side of com.cysavia.platformui.webview.WebViewActivity (in its package,
// as its enums are package-private): each call is printed as "native WebViewActivity.<name> <args>"; every
// navigation opens in the WebView and no resource is optional.
package com.cysavia.platformui.webview;

import host.NativeLine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(WebViewActivity.class)
public class ShadowWebViewActivity extends ShadowActivity {
    @Implementation
    protected static void onLaunch(String uuid, WebViewActivity window, boolean isRestored) {
        NativeLine.print("WebViewActivity.onLaunch", uuid, window, isRestored);
    }

    @Implementation
    protected static void onSystemDestroy(String uuid) {
        NativeLine.print("WebViewActivity.onSystemDestroy", uuid);
    }

    @Implementation
    protected static void onSystemRecreate(String uuid, String pageId) {
        NativeLine.print("WebViewActivity.onSystemRecreate", uuid, pageId);
    }

    @Implementation
    protected static void onPageStateUpdate(String uuid, String pageId, WebViewActivity.WebViewPageState state) {
        NativeLine.print("WebViewActivity.onPageStateUpdate", uuid, pageId, state);
    }

    @Implementation
    protected static void onCancel(String uuid, String pageId) {
        NativeLine.print("WebViewActivity.onCancel", uuid, pageId);
    }

    @Implementation
    protected static void onJavaScriptError(String uuid, String pageId, String errorMessage) {
        NativeLine.print("WebViewActivity.onJavaScriptError", uuid, pageId, errorMessage);
    }

    @Implementation
    protected static void onJavaScriptMessage(String uuid, String pageId, String message) {
        NativeLine.print("WebViewActivity.onJavaScriptMessage", uuid, pageId, message);
    }

    @Implementation
    protected static void onError(String uuid, String pageId, String errorMessage,
                                  WebViewActivity.WebViewPageCloseReason closeReason) {
        NativeLine.print("WebViewActivity.onError", uuid, pageId, errorMessage, closeReason);
    }

    @Implementation
    protected static WebViewActivity.WebViewNavigationDecision decidePolicyForNavigationAction(
            String uuid, String pageId, String url) {
        NativeLine.print("WebViewActivity.decidePolicyForNavigationAction", uuid, pageId, url);
        return WebViewActivity.WebViewNavigationDecision.OpenInWebView;
    }

    @Implementation
    protected static boolean decideResourceIsOptional(String uuid, String pageId, String url) {
        NativeLine.print("WebViewActivity.decideResourceIsOptional", uuid, pageId, url);
        return false;
    }
}
