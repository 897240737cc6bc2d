package com.syrotro.gcloud.msdk.core.login;

import com.syrotro.gcloud.msdk.api.login.MSDKLoginParams;

/**
 * A login-channel plugin that can log in again with the saved session.
 */
public interface AutoLoginInterface {
    void autoLogin(MSDKLoginParams params);
}
