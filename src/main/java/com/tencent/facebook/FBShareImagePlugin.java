package com.tencent.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.io.File;

/** Shares an image file to Facebook through the share dialog. */
public class FBShareImagePlugin extends BaseFBPlugin<FBPostImageItem, PluginResult> {

    @Override
    protected void executeAction(final Activity activity, final FBPostImageItem item) {
        if (item == null || TextUtils.isEmpty(item.path)) {
            publishResult(activity, FacebookConstants.ErrorCode.ERROR_IN_PARAMS.intValue());
            return;
        }
        super.executeAction(activity, item);
        showShareDialog(activity, new SharePhotoContent.Builder()
                .addPhoto(new SharePhoto.Builder().setImageUrl(Uri.fromFile(new File(item.path))).build()).build());
    }

    @Override
    public String getId() {
        return FacebookConstants.PLUGIN_KEYS.FACEBOOK_SHARE_IMAGE;
    }

    @Override
    public void onSuccess(Activity activity) {
    }

    @Override
    public Integer getRequestCode() {
        return FacebookConstants.PLUGIN_REQUEST_CODES.FB_SHARE_IMAGE_PLUGIN;
    }

    @Override
    public void onFBNotLoginActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
