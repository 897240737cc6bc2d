package com.pelronix.embedded;

/**
 * What a script VM reports: loads, errors, messages from its scripts, its end, and requests to open a window.
 */
public interface IPxVmListener {
    int OnExternalOpen(String strUrl, String strName, String strFeatures, boolean bReplace, IPxExternOpenListener listener);

    void OnExternalClose();

    void OnLoadComplete(String strUrl, int nErrorCode);

    void OnInternalError(int nErrorCode, String strMsg);

    void OnMessage(String strMsg);

    void OnDestroy();
}
