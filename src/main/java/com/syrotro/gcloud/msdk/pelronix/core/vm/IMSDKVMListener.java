package com.syrotro.gcloud.msdk.pelronix.core.vm;

/**
 * Told when the SDK's script VM has loaded its modules (or failed to), and of each message its scripts send.
 */
public interface IMSDKVMListener {
    void onVmInitComplete(boolean success, String msg);

    void onReceiveMessage(String msg);
}
