package com.tencent.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.share.model.ShareLinkContent;

/** Shares a link to Facebook through the share dialog. */
public class FBShareLinkPlugin extends BaseFBPlugin<FBPostLinkItem, PluginResult> {

    @Override
    protected void executeAction(final Activity activity, final FBPostLinkItem item) {
        if (item == null || TextUtils.isEmpty(item.url)) {
            publishResult(activity, FacebookConstants.ErrorCode.ERROR_IN_PARAMS.intValue());
            return;
        }
        super.executeAction(activity, item);
        showShareDialog(activity, new ShareLinkContent.Builder().setContentUrl(Uri.parse(item.url)).build());
    }

    @Override
    public String getId() {
        return FacebookConstants.PLUGIN_KEYS.FACEBOOK_SHARE_URL;
    }

    @Override
    public void onSuccess(Activity activity) {
    }

    @Override
    public Integer getRequestCode() {
        return FacebookConstants.PLUGIN_REQUEST_CODES.FB_SHARE_LINK_PLUGIN;
    }

    @Override
    public void onFBNotLoginActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
