package com.pelronix.embedded.SubView;

/**
 * Told whether a font registration succeeded.
 */
public interface IPxRegisterFontListener {
    void OnRegisterCall(boolean bSucceeded);
}
