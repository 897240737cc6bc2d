/*
 * Entry points Unity calls to share an image, video or link on Facebook. Each public share method
 * wraps its path or URL in the matching post item and invokes the plugin registered under that
 * share key, together with a FacebookShareCallback bound to the Unity method that should receive
 * the outcome. The callback turns the PluginResult status and message into one of the
 * SendToUnityMessages strings sent to "RootScripts". Link shares report through the image callback
 * method, so Unity needs only two share callback methods.
 */
package com.tencent.facebook;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class FacebookShare {

    /**
     * Unity method names on the receiving script; a share's outcome goes to whichever name its
     * callback was built with.
     */
    static String FB_IMAGE_SHARE_CALLBACK_METHOD_NAME="OnFacebookShareNativeCallback";
    static String FB_VIDEO_SHARE_CALLBACK_METHOD_NAME="OnFacebookShareNativeVideoCallback";

    static String FB_IMAGE_SHARE_GAME_OBJECT_NAME = "RootScripts";


    /**
     * Holds the Unity method name chosen by the caller so that image, video and link shares can
     * reuse one mapping.
     */
    class FacebookShareCallback implements GGPluginCallback<PluginResult> {
        String unityMethodName;

        public FacebookShareCallback(String methodName) {
            super();
            unityMethodName = methodName;
        }

        @Override
        public void onPluginResult(PluginResult result) {
            if (result == null) {
                return;
            }

            // The checks run in order: success with SHARE_SUCCESS sends "ShareSuccess", status
            // ERROR_NO_FACEBOOK (6) sends "ShareNoFacebook" whatever its message, either cancel
            // message sends "ShareCancel", and everything else sends "ShareError". A success
            // carrying any other message sends nothing.
            if (FacebookConstants.ErrorCode.SUCCESS.intValue() == result.status) {
                if(result.message == com.tencent.facebook.FacebookConstants.PluginResultMessage.SHARE_SUCCESS) {
                    UnityPlayer.UnitySendMessage(FB_IMAGE_SHARE_GAME_OBJECT_NAME, unityMethodName, com.tencent.facebook.FacebookConstants.SendToUnityMessages.UNITY_MESSAGE_SHARE_IMAGE_SUCCESS);
                }
            } else if (FacebookConstants.ErrorCode.ERROR_NO_FACEBOOK.intValue() == result.status) {
                UnityPlayer.UnitySendMessage(FB_IMAGE_SHARE_GAME_OBJECT_NAME, unityMethodName, com.tencent.facebook.FacebookConstants.SendToUnityMessages.UNITY_MESSAGE_SHARE_NO_FACEBOOK);

            } else if(result.message == com.tencent.facebook.FacebookConstants.PluginResultMessage.LOGIN_CANCEL ||
                    result.message == com.tencent.facebook.FacebookConstants.PluginResultMessage.SHARE_CANCEL){
                UnityPlayer.UnitySendMessage(FB_IMAGE_SHARE_GAME_OBJECT_NAME, unityMethodName, com.tencent.facebook.FacebookConstants.SendToUnityMessages.UNITY_MESSAGE_SHARE_IMAGE_CANCEL);

            } else {
                UnityPlayer.UnitySendMessage(FB_IMAGE_SHARE_GAME_OBJECT_NAME, unityMethodName, com.tencent.facebook.FacebookConstants.SendToUnityMessages.UNITY_MESSAGE_SHARE_IMAGE_ERROR);

            }
        }
    }


    public void ShareFacebookImage(String imagePath, Activity a) {
        Log.e("FacebookShare","ShareFacebookImage  imagePath::" + imagePath);
        ShareFileToFacebook(a, imagePath, FacebookConstants.PLUGIN_KEYS.FACEBOOK_SHARE_IMAGE, new FacebookShareCallback(FB_IMAGE_SHARE_CALLBACK_METHOD_NAME));
    }

    public void ShareFacebookVideo(String videoPath, Activity a) {
        Log.e("FacebookShare","ShareFacebookVideo  videoPath::" + videoPath);
        ShareFileToFacebook(a, videoPath, FacebookConstants.PLUGIN_KEYS.FACEBOOK_SHARE_VIDEO, new FacebookShareCallback(FB_VIDEO_SHARE_CALLBACK_METHOD_NAME));
    }

    public void ShareFacebookLink(String url, Activity a) {
        Log.e("FacebookShare","ShareFacebookLink  link::" + url);
        // Links report through the image callback method name rather than a separate link method.
        ShareFileToFacebook(a, url, FacebookConstants.PLUGIN_KEYS.FACEBOOK_SHARE_URL, new FacebookShareCallback(FB_IMAGE_SHARE_CALLBACK_METHOD_NAME));
    }


    /**
     * Takes a ready-made item and the caller's own callback, so no Unity message is sent unless
     * that callback sends one.
     */
    public static void ShareImageToFacebook(Activity activity, FBPostImageItem data, GGPluginCallback<PluginResult> callback) {
        GGPluginManager.getInstance().invokePlugin(activity, FacebookConstants.PLUGIN_KEYS.FACEBOOK_SHARE_IMAGE, data, callback);
    }

    /**
     * The type must be non-null since equals is called on it; a type matching no share key invokes
     * nothing, so the callback never fires.
     */
    private static void ShareFileToFacebook(Activity activity, String path, String type, FacebookShareCallback callback ){
        if(type.equals(FacebookConstants.PLUGIN_KEYS.FACEBOOK_SHARE_IMAGE)) {
            GGPluginManager.getInstance().invokePlugin(activity, FacebookConstants.PLUGIN_KEYS.FACEBOOK_SHARE_IMAGE, new FBPostImageItem(path), callback);

        } else if(type.equals(FacebookConstants.PLUGIN_KEYS.FACEBOOK_SHARE_VIDEO)) {
            GGPluginManager.getInstance().invokePlugin(activity, FacebookConstants.PLUGIN_KEYS.FACEBOOK_SHARE_VIDEO, new FBPostVideoItem(path), callback);
        } else if(type.equals(FacebookConstants.PLUGIN_KEYS.FACEBOOK_SHARE_URL)) {
            GGPluginManager.getInstance().invokePlugin(activity, FacebookConstants.PLUGIN_KEYS.FACEBOOK_SHARE_URL, new FBPostLinkItem(path), callback);
        }


    }


}
