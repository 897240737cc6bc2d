package com.tencent.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;

import java.io.File;

/** Shares a video file to Facebook through the share dialog. */
public class FBShareVideoPlugin extends BaseFBPlugin<FBPostVideoItem, PluginResult> {

    @Override
    protected void executeAction(final Activity activity, final FBPostVideoItem item) {
        if (item == null || TextUtils.isEmpty(item.path)) {
            publishResult(activity, FacebookConstants.ErrorCode.ERROR_IN_PARAMS.intValue());
            return;
        }
        super.executeAction(activity, item);
        showShareDialog(activity, new ShareVideoContent.Builder()
                .setVideo(new ShareVideo.Builder().setLocalUrl(Uri.fromFile(new File(item.path))).build()).build());
    }

    @Override
    public String getId() {
        return FacebookConstants.PLUGIN_KEYS.FACEBOOK_SHARE_VIDEO;
    }

    @Override
    public void onSuccess(Activity activity) {
    }

    @Override
    public Integer getRequestCode() {
        return FacebookConstants.PLUGIN_REQUEST_CODES.FB_SHARE_VIDEO_PLUGIN;
    }

    @Override
    public void onFBNotLoginActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
