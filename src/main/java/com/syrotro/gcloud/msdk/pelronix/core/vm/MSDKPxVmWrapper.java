package com.syrotro.gcloud.msdk.pelronix.core.vm;

import com.pelronix.embedded.PxVm;

/**
 * A script VM that makes sure the engine runs (PxVMUtils.checkPxEnv) before it is made and before it runs a file.
 */
public class MSDKPxVmWrapper extends PxVm {
    @Override
    public void Init(boolean bMakeDefault, int nVmThreadType) {
        PxVMUtils.checkPxEnv();
        super.Init(bMakeDefault, nVmThreadType);
    }

    @Override
    public void Init(boolean bMakeDefault, boolean bRunOnGLThread, int nVmThreadType) {
        PxVMUtils.checkPxEnv();
        super.Init(bMakeDefault, bRunOnGLThread, nVmThreadType);
    }

    @Override
    public int DoFile(String startupFile, int timeoutMs) {
        PxVMUtils.checkPxEnv();
        return super.DoFile(startupFile, timeoutMs);
    }
}
