package com.tencent.facebook;

/**
 * the plugin callback, delivers the user login, share result
 *
 * @param <T> the plugin result type, normally when login, share etc finished
 *            call this callback.
 *
 */

public interface GGPluginCallback<T> {

    /*
     * called when the plugin auth, friend auth, share or other result comes
     */
    void onPluginResult(T resultData);
}
