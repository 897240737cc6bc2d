/*
 * Callbacks for starting a file load, whose result comes back through the given load listener, for
 * stopping a load, and for receiving grouped, levelled log messages.
 */
package com.pelronix.embedded.Native;

import com.pelronix.embedded.EPxLogGroupType;
import com.pelronix.embedded.EPxLogLevelType;

import java.io.IOException;

public interface IPxNativeEmbedListener {
	public boolean StartLoadFile(int PxId, String sUrl, int nNetType, IPxNativeFileLoadListener pLoadListener) throws IOException;
	public boolean StopLoadFile(int nEvent, String sUrl, int nNetType);
	public boolean OnJniLog(EPxLogGroupType eGroup, EPxLogLevelType eLevel, String sMsg);
}
