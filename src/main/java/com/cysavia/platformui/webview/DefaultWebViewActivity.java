package com.cysavia.platformui.webview;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebView;

import com.cysavia.pp.sdk.R;

/** The web page screen that WebViewActivity.startActivity opens: the platformui_webview layout. */
public class DefaultWebViewActivity extends WebViewActivity {
    @Override
    protected void preCreateSetup() {
        setContentView(R.layout.platformui_webview);
        if (getIntent().getBooleanExtra(KEY_FORCE_PORTRAIT, false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    protected WebView findWebViewNativeWebView() {
        return findViewById(R.id.platformui_webview);
    }

    // The base hides the WebView while no page is loaded; it is shown again once loading ends.
    @Override
    protected void setLoadingIndicator(Boolean show) {
        findViewById(R.id.platformui_loading).setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) {
            findWebViewNativeWebView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected View findWebViewRoot() {
        return findViewById(R.id.platformui_root);
    }

    @Override
    protected View findWebViewCancelToolbar() {
        return findViewById(R.id.platformui_cancel_toolbar);
    }

    @Override
    protected View findWebViewModal() {
        return findViewById(R.id.platformui_modal);
    }

    @Override
    protected View findWebViewCancelToolbarButton() {
        return findViewById(R.id.platformui_cancel_button);
    }
}
