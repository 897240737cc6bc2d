package com.valneria.gpm.qcc;

import com.valneria.gpm.utils.GPMLogger;

public class EventDispatcher {
    public static void dispatchEvent(int code, String tag) {
        GPMLogger.i("qcc event " + code + " " + tag);
    }
}
