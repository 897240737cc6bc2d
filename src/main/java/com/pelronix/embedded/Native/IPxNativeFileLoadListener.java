/*
 * Receives the outcome of one file load: result code, URL, data length and data bytes.
 */
package com.pelronix.embedded.Native;

public interface IPxNativeFileLoadListener {
	public int OnLoadedCall(int nResult, String sUrl, int nLength, byte pData[]);
}
