package com.syrotro.gcloud.msdk.api.tools;

/**
 * The native side reports each tools result here.
 */
public interface MSDKToolsObserver {
    void OnToolsRetNotify(MSDKToolsRet ret);
}
