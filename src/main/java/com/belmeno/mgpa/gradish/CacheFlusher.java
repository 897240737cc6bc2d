package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.LogUtil;

public class CacheFlusher {
    /**
     * Nothing but the game data (resent by VendorGameDataBridge) is cached, so this only logs.
     */
    public static void flush() {
        LogUtil.debug("vendor cache flushed.");
    }
}
