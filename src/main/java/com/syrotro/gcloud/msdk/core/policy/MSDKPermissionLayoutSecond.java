package com.syrotro.gcloud.msdk.core.policy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

/**
 * Shown after a permission was denied: the reason, with quit, settings and ask-again buttons.
 */
public class MSDKPermissionLayoutSecond extends FrameLayout {
    public interface OnClickListener {
        void onQuitBtnClick();

        void onSettingBtnClick();

        void onConfirmBtnClick();
    }

    private OnClickListener mListener;
    private TextView mContentTV;
    private Button mConfirmBtn;

    public MSDKPermissionLayoutSecond(Context context) {
        super(context);
        init(context);
    }

    public MSDKPermissionLayoutSecond(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(
                MSDKPolicyResourceUtil.getLayoutId(context, "msdk_permission_layout_second"), this);
        mContentTV = findViewById(MSDKPolicyResourceUtil.getId(context, "msdk_permission_second_content_tv"));
        findViewById(MSDKPolicyResourceUtil.getId(context, "msdk_permission_second_quit_btn"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onQuitBtnClick();
                        }
                    }
                });
        findViewById(MSDKPolicyResourceUtil.getId(context, "msdk_permission_second_setting_btn"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onSettingBtnClick();
                        }
                    }
                });
        mConfirmBtn = findViewById(MSDKPolicyResourceUtil.getId(context, "msdk_permission_second_confirm_btn"));
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onConfirmBtnClick();
                }
            }
        });
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    public void setLayoutVisibility(int visibility) {
        setVisibility(visibility);
    }

    public void enableConfirmButton(boolean enable) {
        mConfirmBtn.setEnabled(enable);
    }

    public void setPermissionContentWithHtml(String html) {
        mContentTV.setText(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT));
    }

    public void onDestroy() {
        mListener = null;
    }
}
