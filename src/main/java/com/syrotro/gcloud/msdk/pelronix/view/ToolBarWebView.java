package com.syrotro.gcloud.msdk.pelronix.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.webview.ShareAdapter;
import com.syrotro.gcloud.msdk.pelronix.webview.ShareManager;
import com.tbs.smtt.export.external.interfaces.JsPromptResult;
import com.tbs.smtt.sdk.QbSdk;
import com.tbs.smtt.sdk.ValueCallback;
import com.tbs.smtt.sdk.WebChromeClient;
import com.tbs.smtt.sdk.WebView;
import com.tbs.smtt.sdk.WebViewClient;

import java.io.File;
import java.util.List;

/**
 * The embedded web view: a page over a bar (back, forward, refresh, share, close) shown inside the game's activity
 * or in a dialog. Progress, the page's prompts and the chosen share channel go to the ToolBarListener, and closing
 * ends with onClose.
 */
public class ToolBarWebView extends FrameLayout {
    public interface ToolBarListener {
        void onClose();

        void onProgress(int progress);

        boolean onJsPrompt(String json);

        void onShare(String channel);
    }

    private static final int FILE_CHOOSER_REQUEST = 1;

    private final Activity activity;
    private final WebView webView;
    private final LinearLayout toolBar;
    private final List<ShareAdapter.ItemData> shareChannels;
    private ToolBarListener listener;
    private Dialog dialog;
    private ValueCallback<Uri[]> fileCallback;

    public ToolBarWebView(Activity activity, String shareChannels, boolean x5Enable, boolean x5Upload,
                          boolean portraitBar, boolean landscapeBar, boolean longClickSavePhoto) {
        super(activity);
        this.activity = activity;
        if (!x5Enable) {
            QbSdk.forceSysWebView();
        }
        this.shareChannels = ShareManager.getShareListData(activity, shareChannels);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                if (listener != null && listener.onJsPrompt(message)) {
                    result.confirm();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                if (!x5Upload) {
                    return false;
                }
                fileCallback = callback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
                ToolBarWebView.this.activity.startActivityForResult(Intent.createChooser(intent, null), FILE_CHOOSER_REQUEST);
                return true;
            }
        });
        column.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        toolBar = new LinearLayout(activity);
        toolBar.setBackgroundColor(0xFF333333);
        addBarButton("Back", v -> {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        });
        addBarButton("Forward", v -> {
            if (webView.canGoForward()) {
                webView.goForward();
            }
        });
        addBarButton("Refresh", v -> webView.reload());
        if (!this.shareChannels.isEmpty()) {
            addBarButton("Share", v -> chooseShareChannel());
        }
        addBarButton("Close", v -> close());
        column.addView(toolBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(column, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void addBarButton(String text, View.OnClickListener onClick) {
        Button button = new Button(activity);
        button.setText(text);
        button.setOnClickListener(onClick);
        toolBar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    private void chooseShareChannel() {
        final String[] names = new String[shareChannels.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = shareChannels.get(i).channel;
        }
        new AlertDialog.Builder(activity).setItems(names, (d, which) -> {
            if (listener != null) {
                listener.onShare(names[which]);
            }
        }).show();
    }

    public void setToolBarEnable(boolean enable) {
        toolBar.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setToolBarListener(ToolBarListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the view in its own dialog; back closes it when canBackPressed.
     */
    public void showWithDialog(boolean canBackPressed, boolean fullScreen) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(this);
        dialog.setCancelable(canBackPressed);
        dialog.setOnCancelListener(d -> close());
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (fullScreen) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        dialog.show();
    }

    public void showWithActivity(Activity activity) {
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this);
    }

    public void setVisibility(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setWebViewBackgroundColor(int color) {
        webView.setBackgroundColor(color);
    }

    public void setWebViewBackground(Bitmap bitmap) {
        webView.setBackground(new BitmapDrawable(getResources(), bitmap));
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void evaluateJavascript(String script) {
        webView.evaluateJavascript(script, null);
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public String getTitle() {
        return webView.getTitle();
    }

    /**
     * A picture of the page, saved as the browser screen saves its capture; "" when the page has no size.
     */
    public String getWebViewImagePath() {
        if (webView.getWidth() <= 0 || webView.getHeight() <= 0) {
            return "";
        }
        Bitmap capture = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(), Bitmap.Config.ARGB_8888);
        webView.draw(new Canvas(capture));
        File file = IT.saveBitmapToLocal(activity, capture, "capture", "capture", 1);
        return file != null ? file.getAbsolutePath() : "";
    }

    public void onPause() {
        webView.onPause();
    }

    public void onResume() {
        webView.onResume();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER_REQUEST && fileCallback != null) {
            Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
            fileCallback.onReceiveValue(uri != null ? new Uri[] {uri} : null);
            fileCallback = null;
        }
    }

    /**
     * Takes the view off the screen, ends the page and tells the listener.
     */
    public void close() {
        if (dialog != null) {
            dialog.setOnCancelListener(null);
            dialog.dismiss();
            dialog = null;
        } else if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        webView.destroy();
        MSDKLog.d("", "ToolBarWebView closed");
        if (listener != null) {
            listener.onClose();
        }
    }
}
