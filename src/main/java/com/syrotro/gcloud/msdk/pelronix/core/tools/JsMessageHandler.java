package com.syrotro.gcloud.msdk.pelronix.core.tools;

/**
 * Takes each message the Java side sends to the SDK's scripts.
 */
public interface JsMessageHandler {
    void onSendMsg(String data);
}
