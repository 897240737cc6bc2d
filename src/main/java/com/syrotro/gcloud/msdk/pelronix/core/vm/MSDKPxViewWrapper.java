/*
 * Subclass of PxView that runs PxVMUtils.checkPxEnv before InitPxView and before LoadUrl; the
 * other overrides only delegate to PxView.
 */
package com.syrotro.gcloud.msdk.pelronix.core.vm;

import android.content.Context;

import com.pelronix.embedded.IPxViewListener;
import com.pelronix.embedded.PxView;

public class MSDKPxViewWrapper extends PxView {

    public MSDKPxViewWrapper(Context context) {
        super(context);
    }

    @Override
    public int GetPxViewId() {
        return super.GetPxViewId();
    }

    @Override
    public void InitPxView(boolean IsEnableTouch, boolean IsTransparent) {
        // The check runs first, so the super call happens only after it.
        PxVMUtils.checkPxEnv();
        super.InitPxView(IsEnableTouch, IsTransparent);
    }

    @Override
    public void SetPxViewListener(IPxViewListener listener) {
        super.SetPxViewListener(listener);
    }

    @Override
    public int LoadUrl(String strUrl) {
        PxVMUtils.checkPxEnv();
        return super.LoadUrl(strUrl);
    }

}
