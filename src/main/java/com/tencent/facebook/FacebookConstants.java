package com.tencent.facebook;

/**
 * Keys, request codes, status codes and message strings shared by the share and friend plugins and
 * their Unity callbacks.
 */
public class FacebookConstants {
    public interface PLUGIN_KEYS {

        String FACEBOOK_SHARE_IMAGE = "facebook.share.image";
        String FACEBOOK_SHARE_VIDEO = "facebook.share.video";
        String FACEBOOK_SHARE_URL = "facebook.share.url";
        String FACEBOOK_SHARE_LINK = "facebook.share.link";
        String FACEBOOK_FRIEND = "facebook.friend";
    }

    /**
     * Each plugin returns one of these from getRequestCode; FacebookFriendPlugin returns
     * FB_FRIEND_PLUGIN.
     */
    public interface PLUGIN_REQUEST_CODES {
        Integer FB_SHARE_IMAGE_PLUGIN = 1;
        Integer FB_FRIEND_PLUGIN = 2;
        Integer FB_SHARE_LINK_PLUGIN = 3;
        Integer FB_SHARE_VIDEO_PLUGIN = 4;

    }

    /**
     * SUCCESS matches PluginResult.STATUS_SUCCESS (both 0). The failure status -1 set in onError
     * matches none of these codes.
     */
    public interface ErrorCode {
        Integer SUCCESS = 0;
        Integer ERROR_IN_PARAMS = 1;
        Integer USER_CANCELLED = 2;
        Integer UNKNOWN_ERROR = 3;
        Integer UNSUPPORTED_API = 4;
        Integer ERROR_NOT_INITIALIZED = 5;
        Integer ERROR_NO_FACEBOOK = 6;

    }


    /*
    Facebook Friend and SharePlugin all use these messages to send to unity,
    but make sure different facebook callback method in unity, like below name
    :OnFacebookShareNativeCallback ,OnFacebookShareNativeVideoCallback,
    OnFacebookFriendAuthState, OnFacebookFriendData, OnFacebookFriendError
     */
    public interface SendToUnityMessages {
        /*
        * Means successfully received login, friend etc
         */
        String UNITY_MESSAGE_SHARE_IMAGE_SUCCESS = "ShareSuccess";
        /*
        *Means user cancel the FB login, FB share
         */
        String UNITY_MESSAGE_SHARE_IMAGE_CANCEL = "ShareCancel";

        /*
        * Means an FB error happened
         */
        String UNITY_MESSAGE_SHARE_IMAGE_ERROR = "ShareError";
        /*
        * no FB client
         */
        String UNITY_MESSAGE_SHARE_NO_FACEBOOK = "ShareNoFacebook";

    }

    /**
     * Plugins put these strings in PluginResult.message, and the callbacks branch on them.
     * SHARE_SUCCESS and SHARE_CANCEL have the same text as SendToUnityMessages.
     */
    public interface PluginResultMessage {
        String LOGIN_SUCCESS = "LoginSuccess";
        String LOGIN_CANCEL = "LoginCancel";
        String LOGIN_ERROR = "LoginError";
        String SHARE_SUCCESS = "ShareSuccess";
        String SHARE_CANCEL = "ShareCancel";
        String SHARE_ERROR = "ShareError";
        String SHARE_FAIL_NO_FACEBOOK = "ShareFailNoFacebook";

    }

}
