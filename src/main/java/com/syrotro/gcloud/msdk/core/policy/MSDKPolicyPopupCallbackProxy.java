/*
 * Maps a popup completion onto two callbacks: ACTION_CANCEL calls onCancel, and any other action
 * calls onConfirm; desc is ignored.
 */
package com.syrotro.gcloud.msdk.core.policy;

import com.syrotro.gcloud.msdk.core.popup.MSDKPopupCallbackProxy;

public abstract class MSDKPolicyPopupCallbackProxy extends MSDKPopupCallbackProxy {

    @Override
    public void onComplete(int action, String desc) {
        if (action == MSDKPopupCallbackProxy.ACTION_CANCEL)
            onCancel();
        else
            onConfirm();
    }

    public abstract void onCancel();

    public abstract void onConfirm();
}
