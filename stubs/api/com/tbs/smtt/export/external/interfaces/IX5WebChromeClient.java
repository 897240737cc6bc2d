// Stand-in for the X5 web engine's IX5WebChromeClient (com.tbs.smtt): only its full-screen view callback, which
// hands on to android.webkit.WebChromeClient.CustomViewCallback.
package com.tbs.smtt.export.external.interfaces;

public interface IX5WebChromeClient {
    interface CustomViewCallback {
        void onCustomViewHidden();
    }
}
