package com.melvatia.sdk;

/**
 * Result codes of the accelerator's start.
 */
public class StartSpeedRet {
    /**
     * Traffic can be hooked only after a successful start (0).
     */
    public static boolean isCanHook(int code) {
        return code == 0;
    }
}
