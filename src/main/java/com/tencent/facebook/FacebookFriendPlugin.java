/*
 * Requests the user_friends read permission through the Facebook login flow and publishes the
 * outcome to the plugin manager under the FACEBOOK_FRIEND key. executeAction rejects null data,
 * runs the base class step, then registers a login callback on the inherited callbackManager and
 * starts the login. Each login outcome becomes a PluginResult pairing an ErrorCode status with a
 * PluginResultMessage text, while exceptions passed to onError are published with STATUS_FAILURE.
 */
package com.tencent.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class FacebookFriendPlugin extends BaseFBPlugin<FacebookFriendData, PluginResult> {

    @Override
    protected void executeAction(final Activity activity, final FacebookFriendData data) {
        // Null data is published as ERROR_IN_PARAMS (1) and returns before any login starts.
        if (data == null) {
            publishResult(activity, FacebookConstants.ErrorCode.ERROR_IN_PARAMS.intValue());
            return;
        }

        super.executeAction(activity, data);

        getFriendPermission(activity, data);
    }


    public void getFriendPermission(final Activity activity, final FacebookFriendData data) {

        // The callback has to be registered before the login starts so that the result passed
        // through callbackManager has somewhere to go.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                Log.e("FacebookShare", "OnFacebookLoginCallBack facebook login success");
                GGPluginManager.getInstance().publishResult(generateResult(FacebookConstants.ErrorCode.SUCCESS, FacebookConstants.PluginResultMessage.LOGIN_SUCCESS), activity, getId());
            }

            @Override
            public void onCancel() {
                GGPluginManager.getInstance().publishResult(generateResult(FacebookConstants.ErrorCode.USER_CANCELLED, FacebookConstants.PluginResultMessage.LOGIN_CANCEL), activity, getId());
            }

            @Override
            public void onError(FacebookException error) {
                if (null != error && null != error.getMessage()) {
                    Log.e("FacebookShare", error.getMessage());
                }
                // Every login error maps to UNKNOWN_ERROR (3) whatever the exception; its text is
                // only logged.
                GGPluginManager.getInstance().publishResult(generateResult(FacebookConstants.ErrorCode.UNKNOWN_ERROR, FacebookConstants.PluginResultMessage.LOGIN_ERROR), activity, getId());
            }
        });

        // Only user_friends is requested; the login screen's result comes back through the
        // callback registered above.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("user_friends"));
    }


    @Override
    public String getId() {
        return FacebookConstants.PLUGIN_KEYS.FACEBOOK_FRIEND;
    }

    @Override
    public void onSuccess(Activity activity) {

    }

    /**
     * Status and flag are both STATUS_FAILURE (-1) and the message is the exception text, which
     * may be null; FacebookFriendCallback sees -1 as not SUCCESS and not a cancel, so it reports
     * an error to Unity.
     */
    @Override
    public void onError(Exception e, Activity activity) {
        PluginResult result = new PluginResult();
        result.source = getId();
        result.status = PluginResult.STATUS_FAILURE;
        result.flag = PluginResult.STATUS_FAILURE;
        result.message = e.getMessage();

        GGPluginManager.getInstance().publishResult(result, activity, getId());

    }

    /**
     * Request code 2, separate from the share plugins' codes 1, 3 and 4.
     */
    @Override
    public Integer getRequestCode() {
        return FacebookConstants.PLUGIN_REQUEST_CODES.FB_FRIEND_PLUGIN;
    }

    @Override
    public void onFBNotLoginActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
