package com.syrotro.gcloud.msdk.popup.policy;

import android.app.Activity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrotro.gcloud.msdk.popup.base.IMSDKDialogLayout;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;
import com.syrotro.gcloud.msdk.popup.utils.ResUtils;

/**
 * The policy popup: an HTML text with cancel and confirm.
 */
public class MSDKPolicyLayout implements IMSDKDialogLayout {
    private final View contentView;
    private final TextView htmlView;
    private OnPolicyCallback callback;

    public MSDKPolicyLayout(Activity activity) {
        contentView = activity.getLayoutInflater().inflate(
                ResUtils.getLayoutId(activity, "msdkpopup_dialog_policy_layout"), null);
        htmlView = contentView.findViewById(ResUtils.getId(activity, "msdkpopup_policy_dialog_html_view"));
        htmlView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.findViewById(ResUtils.getId(activity, "msdkpopup_policy_dialog_cancel"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                });
        contentView.findViewById(ResUtils.getId(activity, "msdkpopup_policy_dialog_confirm"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                });
    }

    public void setPolicyCallback(OnPolicyCallback callback) {
        this.callback = callback;
    }

    public void setHTML(String html) {
        htmlView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
    }

    /**
     * No key of the style JSON is named anywhere, so the default look stays.
     */
    public void setButtonStyle(String style) {
        MSDKPopupLog.d("policy button style: " + style);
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
