package com.syrotro.gcloud.msdk.popup.richtext;

import android.app.Activity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrotro.gcloud.msdk.popup.base.IMSDKDialogLayout;
import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfig;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;
import com.syrotro.gcloud.msdk.popup.utils.ResUtils;

/**
 * The rich-text popup: an HTML text with close, cancel and confirm.
 */
public class MSDKRichTextLayout implements IMSDKDialogLayout {
    private final View contentView;
    private final TextView htmlView;
    private final View closeView;
    private OnRichTextCallback callback;

    public MSDKRichTextLayout(Activity activity) {
        contentView = activity.getLayoutInflater().inflate(
                ResUtils.getLayoutId(activity, "msdkpopup_dialog_richtext_layout"), null);
        htmlView = contentView.findViewById(ResUtils.getId(activity, "msdkpopup_richtext_dialog_html_view"));
        htmlView.setMovementMethod(LinkMovementMethod.getInstance());
        closeView = contentView.findViewById(ResUtils.getId(activity, "msdkpopup_richtext_dialog_close"));
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClose();
                }
            }
        });
        contentView.findViewById(ResUtils.getId(activity, "msdkpopup_richtext_dialog_cancel"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onNegative();
                        }
                    }
                });
        contentView.findViewById(ResUtils.getId(activity, "msdkpopup_richtext_dialog_confirm"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onPositive();
                        }
                    }
                });
    }

    public void setRichTextCallback(OnRichTextCallback callback) {
        this.callback = callback;
    }

    public void setHTML(String html) {
        htmlView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
    }

    /**
     * Close shows only for a window that may be skipped. No key of the style JSON is named anywhere, so the
     * default look stays.
     */
    public void setStyle(MSDKPopupConfig.WindowType type, String style) {
        closeView.setVisibility(type == MSDKPopupConfig.WindowType.CAN_SKIP ? View.VISIBLE : View.GONE);
        MSDKPopupLog.d("rich text style: " + style);
    }

    @Override
    public View getLayout() {
        return contentView;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        callback = null;
    }

    @Override
    public void removeFromParent() {
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }
    }
}
