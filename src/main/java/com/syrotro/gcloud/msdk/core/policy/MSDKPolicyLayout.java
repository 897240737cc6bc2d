/*
 * Compound view that inflates the policy layout into itself and forwards clicks on its reject and
 * confirm buttons to a listener set through the package-private setOnClickListener. Content can be
 * plain text or compact-mode HTML with tappable links. Child views are found by resource name
 * through MSDKPolicyResourceUtil at construction. onDestroy clears every field, after which the
 * setters and button clicks do nothing.
 */
package com.syrotro.gcloud.msdk.core.policy;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.text.HtmlCompat;

public class MSDKPolicyLayout extends RelativeLayout {

  private Activity mContext;
  private OnClickListener mListener;
  private RelativeLayout mPolicyLayout;
  private TextView mPolicyContentTV;
  private Button mPolicyRejectBtn;
  private Button mPolicyConfirmBtn;

  /**
   * This overloads rather than overrides View.setOnClickListener, because the parameter is the
   * nested interface.
   */
  void setOnClickListener(OnClickListener listener) {
    this.mListener = listener;
  }

  public MSDKPolicyLayout(Context context) {
    super(context);
    initPolicyLayout(context);
  }

  public MSDKPolicyLayout(Context context,  AttributeSet attrs) {
    super(context, attrs);
    initPolicyLayout(context);
  }

  private void initPolicyLayout(Context context) {
    // The view must be built with an Activity context; any other context makes this cast throw.
    mContext = (Activity) context;

    int msdk_policy_layout_id =
        MSDKPolicyResourceUtil.getLayoutId(context, "msdk_policy_layout");
    // inflate with a root attaches the views and returns that root, so mPolicyLayout is this view,
    // and setLayoutVisibility shows or hides the whole component.
    mPolicyLayout = (RelativeLayout)
        LayoutInflater.from(context).inflate(msdk_policy_layout_id, this);

    int msdk_policy_content_tv_id =
        MSDKPolicyResourceUtil.getId(context, "msdk_policy_content_tv");
    mPolicyContentTV = mPolicyLayout.findViewById(msdk_policy_content_tv_id);
    //可以让TextView点击效果不冲突（超链接和背景同时点击）
    mPolicyContentTV.setMovementMethod (LinkMovementMethod.getInstance());
    mPolicyContentTV.setClickable(false);

    int msdk_policy_reject_btn_id =
        MSDKPolicyResourceUtil.getId(context, "msdk_policy_reject_btn");
    mPolicyRejectBtn = mPolicyLayout.findViewById(msdk_policy_reject_btn_id);
    mPolicyRejectBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clicks before a listener is set, or after onDestroy, are ignored.
        if (mListener != null) {
          MSDKPolicyLog.d("PolicyLayout - Reject Button Click");
          mListener.onRejectBtnClick();
        }
      }
    });

    int msdk_policy_confirm_btn_id =
        MSDKPolicyResourceUtil.getId(context, "msdk_policy_confirm_btn");
    mPolicyConfirmBtn = mPolicyLayout.findViewById(msdk_policy_confirm_btn_id);
    mPolicyConfirmBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mListener != null) {
          MSDKPolicyLog.d("PolicyLayout - Confirm Button Click");
          mListener.onConfirmBtnClick();
        }
      }
    });
  }

  public void setPolicyContent(CharSequence content) {
    if (mPolicyContentTV != null) {
      mPolicyContentTV.setText(content);
    }
  }

  /**
   * Html.fromHtml with a flags argument needs API 24. FROM_HTML_MODE_COMPACT separates block
   * elements with single line breaks.
   */
  @RequiresApi(api = Build.VERSION_CODES.N)
  public void setPolicyContentWithHtml(String text) {
    Spanned spanned = Html.fromHtml(text, HtmlCompat.FROM_HTML_MODE_COMPACT);
    setPolicyContent(spanned);
  }

  public void setLayoutVisibility(int visibility) {
    if(mPolicyLayout != null) {
      mPolicyLayout.setVisibility(visibility);
    }
  }

  public void onDestroy() {
    mContext = null;
    mListener = null;
    mPolicyLayout = null;
    mPolicyContentTV = null;
    mPolicyRejectBtn = null;
    mPolicyConfirmBtn = null;
  }

  /**
   * Inside this class this nested interface hides View.OnClickListener, which is why the button
   * listeners spell out View.OnClickListener.
   */
  public interface OnClickListener {

    void onConfirmBtnClick();

    void onRejectBtnClick();
  }

}
