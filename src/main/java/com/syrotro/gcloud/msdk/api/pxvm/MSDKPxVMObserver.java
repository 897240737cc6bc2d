package com.syrotro.gcloud.msdk.api.pxvm;

/**
 * Receives the results of the mini-page calls of MSDKPxVM.
 */
public interface MSDKPxVMObserver {
    void onPxVMRetNotify(MSDKPxVMRet ret);
}
