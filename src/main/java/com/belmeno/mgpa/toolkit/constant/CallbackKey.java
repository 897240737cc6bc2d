package com.belmeno.mgpa.toolkit.constant;

/**
 * Keys of the callbacks sent to the game ("OnCallback").
 */
public class CallbackKey {
    public static final int VENDOR = 1;
    public static final int PRE_DOWNLOAD_SERVICE = 2;
    public static final int RECODE_SCREEN_JSON = 3;
    public static final int VACANT_DOWNLOAD = 4;
}
