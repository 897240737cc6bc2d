package com.tencent.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.widget.ShareDialog;

/**
 * A Facebook plugin run by GGPluginManager: D is the data it is invoked with, R its result type.
 * Each run gets a fresh callbackManager for the Facebook calls it makes.
 */
public abstract class BaseFBPlugin<D, R> {
    protected CallbackManager callbackManager;

    protected void executeAction(Activity activity, D data) {
        callbackManager = CallbackManager.Factory.create();
    }

    public void publishResult(Activity activity, int errorCode) {
        GGPluginManager.getInstance().publishResult(generateResult(errorCode, null), activity, getId());
    }

    public PluginResult generateResult(Integer code, String msg) {
        PluginResult result = new PluginResult();
        result.status = code;
        result.message = msg;
        result.source = getId();
        result.flag = code.intValue() == PluginResult.STATUS_SUCCESS ? PluginResult.STATUS_SUCCESS : PluginResult.STATUS_FAILURE;
        return result;
    }

    /**
     * Shows the share dialog for the share plugins, or publishes ERROR_NO_FACEBOOK when it cannot
     * show this kind of content. Outcomes map to SUCCESS/SHARE_SUCCESS, USER_CANCELLED/SHARE_CANCEL
     * and UNKNOWN_ERROR/SHARE_ERROR.
     */
    protected void showShareDialog(final Activity activity, ShareContent content) {
        if (!ShareDialog.canShow(content.getClass())) {
            GGPluginManager.getInstance().publishResult(generateResult(FacebookConstants.ErrorCode.ERROR_NO_FACEBOOK,
                    FacebookConstants.PluginResultMessage.SHARE_FAIL_NO_FACEBOOK), activity, getId());
            return;
        }
        ShareDialog dialog = new ShareDialog(activity);
        dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                GGPluginManager.getInstance().publishResult(generateResult(FacebookConstants.ErrorCode.SUCCESS,
                        FacebookConstants.PluginResultMessage.SHARE_SUCCESS), activity, getId());
            }

            @Override
            public void onCancel() {
                GGPluginManager.getInstance().publishResult(generateResult(FacebookConstants.ErrorCode.USER_CANCELLED,
                        FacebookConstants.PluginResultMessage.SHARE_CANCEL), activity, getId());
            }

            @Override
            public void onError(FacebookException error) {
                GGPluginManager.getInstance().publishResult(generateResult(FacebookConstants.ErrorCode.UNKNOWN_ERROR,
                        FacebookConstants.PluginResultMessage.SHARE_ERROR), activity, getId());
            }
        });
        dialog.show(content);
    }

    /** Publishes STATUS_FAILURE with the exception message. */
    public void onError(Exception e, Activity activity) {
        PluginResult result = new PluginResult();
        result.source = getId();
        result.status = PluginResult.STATUS_FAILURE;
        result.flag = PluginResult.STATUS_FAILURE;
        result.message = e.getMessage();
        GGPluginManager.getInstance().publishResult(result, activity, getId());
    }

    public abstract String getId();

    public abstract void onSuccess(Activity activity);

    public abstract Integer getRequestCode();

    public abstract void onFBNotLoginActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
