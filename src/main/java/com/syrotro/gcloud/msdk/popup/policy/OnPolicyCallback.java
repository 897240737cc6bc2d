package com.syrotro.gcloud.msdk.popup.policy;

public interface OnPolicyCallback {
    void onCancel();

    void onConfirm();
}
