/*
 * Callback interface with one method per minors operation, each handed an MSDKRet result.
 */
package com.syrotro.gcloud.msdk.api.minors;

import com.syrotro.gcloud.msdk.api.MSDKRet;

public interface MSDKMinorsObserver {
    //防沉迷信息校验完毕回调
    void OnVerifyCredentialNotify(MSDKRet ret);
    //开启防沉迷回调
    void OnTurnOnNotify(MSDKRet ret);
    //关闭防沉迷回调
    void OnTurnOffNotify(MSDKRet ret);
}
