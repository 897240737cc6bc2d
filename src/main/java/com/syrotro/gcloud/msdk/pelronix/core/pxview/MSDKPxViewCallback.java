package com.syrotro.gcloud.msdk.pelronix.core.pxview;

/**
 * What a page view made for the game reports: key and view id name the view, code and msg the outcome.
 */
public interface MSDKPxViewCallback {
    void onViewAdded(String key, int viewID, int code, String msg);

    void onViewRemoved(String key, int viewID, int code, String msg);

    void onLoadUrl(String key, int viewID, int code, String msg);

    void onViewMessage(String key, int viewID, int code, String msg);

    void onSetPosition(String key, int viewID, int code, String msg);

    void onSetSize(String key, int viewID, int code, String msg);

    void onSetVisibility(String key, int viewID, int code, String msg);
}
