package com.syrotro.gcloud.msdk.api.login;

/**
 * The native side reports each login result here.
 */
public interface MSDKLoginObserver {
    void OnLoginRetNotify(MSDKLoginRet ret);
}
