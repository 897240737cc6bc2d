package com.pelronix.embedded;

/**
 * Answers a page's request to open an external window: the id and code of what was opened.
 */
public interface IPxExternOpenListener {
    void OnOpened(int nResultId, int nResultCode, boolean bSuccess);
}
