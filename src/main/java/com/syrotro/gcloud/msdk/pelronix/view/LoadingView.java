package com.syrotro.gcloud.msdk.pelronix.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.syrotro.gcloud.msdk.pelronix.webview.WebViewManager;

/**
 * A spinner over a coloured cover, shown while a page loads; start, cancel and destroy act on the last one made.
 */
public class LoadingView extends FrameLayout {
    private static LoadingView last = null;

    public LoadingView(Context context, String colorHex) {
        super(context);
        setBackgroundColor(WebViewManager.parseColor("#" + colorHex, "#000000"));
        ProgressBar progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(View.GONE);
        last = this;
    }

    public void addViewToGroup(ViewGroup group) {
        group.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static void start() {
        if (last != null) {
            last.setVisibility(View.VISIBLE);
        }
    }

    public static void cancel() {
        if (last != null) {
            last.setVisibility(View.GONE);
        }
    }

    public static void destroy() {
        if (last != null && last.getParent() instanceof ViewGroup) {
            ((ViewGroup) last.getParent()).removeView(last);
        }
        last = null;
    }
}
