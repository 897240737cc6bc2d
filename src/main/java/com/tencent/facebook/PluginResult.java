package com.tencent.facebook;

public class PluginResult {
    // 0 for success, negative for failure or others.
    public static final int STATUS_SUCCESS = 0;

    public static final int STATUS_FAILURE = -1;

    //Status Code
    public int status;
    //describes login, share result
    public String message;
    //source plugin
    public String source;
    /**
     * Set to STATUS_FAILURE together with status in FacebookFriendPlugin.onError.
     */
    public int flag;
}
