package com.syrotro.gcloud.msdk.pelronix.core;

import com.syrotro.gcloud.msdk.api.MSDKRet;

/**
 * Told once the SDK's native side has finished its start.
 */
public interface MSDKInitObserver {
    void onInitCompleteNotify(MSDKRet ret);
}
