package com.syrotro.gcloud.msdk.api.login;

/**
 * The native side reports each connect result here.
 */
public interface MSDKConnectObserver {
    void OnConnectRetNotify(MSDKLoginRet ret);
}
