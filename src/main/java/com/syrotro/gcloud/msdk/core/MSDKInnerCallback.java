package com.syrotro.gcloud.msdk.core;

import com.syrotro.gcloud.msdk.api.MSDKRet;

/**
 * Callback of an SDK call made inside the Java side: onNotify carries the value, onResult the outcome. The invoke
 * sequence id ties it to the script call that started it ("" when none was given).
 */
public abstract class MSDKInnerCallback<T> {
    private final String invokeSeqId;

    public MSDKInnerCallback() {
        this("");
    }

    public MSDKInnerCallback(String invokeSeqId) {
        this.invokeSeqId = invokeSeqId == null ? "" : invokeSeqId;
    }

    public abstract void onNotify(T data);

    public abstract void onResult(MSDKRet ret);

    public String getInvokeSeqId() {
        return invokeSeqId;
    }
}
