package com.syrotro.gcloud.msdk.pelronix.core.pxview;

/**
 * A page view made for the scripts also reports that it was created.
 */
public interface JSMSDKPxViewCallback extends MSDKPxViewCallback {
    void onViewCreated(String key, int viewID, int code, String msg);
}
