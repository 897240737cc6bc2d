package com.pelronix.embedded;

/**
 * What a page view reports: its life, loads, errors, messages, the page's confirm and prompt dialogs, and requests
 * to move, pass through, reorder or open windows.
 */
public interface IPxViewListener {
    void OnViewLoaded(int nCode, String strMsg);

    void OnViewDestroy();

    void OnLoadComplete(String strUrl, int nErrorCode);

    void OnInternalError(int nErrorCode, String strMsg);

    void OnMessage(String strMsg);

    Boolean OnEventConfirm(String strMsg);

    String OnEventPrompt(String strMsg, String strDefault);

    void OnEventTransform(EPxTransformType type, int nX, int nY);

    void OnSetWindowPass(boolean bPass);

    void OnSetWindowPriority(int nPriority);

    void OnExternalClose();

    void OnExternalOpen(String strUrl, String strName, String strFeatures, boolean bReplace, IPxExternOpenListener listener);
}
