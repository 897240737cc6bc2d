/*
 * Holds shared constants: the native library name, four int result codes from 10001 to 10004,
 * preference and key names, and the game-engine enum.
 */
package com.tencent.gcloud.gpm.constants;

public class GPMConstant {

    public static final String GPM_SO_NAME = "GPM";

    public static final int CONTEXT_IS_NULL = 10002;
    public static final int DUPLICATE_INIT = 10001;
    public static final int DISABLED_BY_CC = 10003;
    public static final int EXCEPTION_OCCUR = 10004;

    public static final String TRI_CFG_NAME = "tri_cfg";
    public static final String TRI_UUID = "tri_uuid";
    public static final String TRI_UUID_HIGH = "tri_uuid_high";
    public static final String TRI_UUID_LOW = "tri_uuid_low";
    public static final String TRI_UUID_LINKED = "tri_linked_uuid";
    public static final String TRI_UUID_STR = "tri_uuid_str";

    public static final String BUGLY_SDK_INFO = "BuglySdkInfos";

    public static final String BUGLU_KEY = "YOUR_BUGLY_APP_ID";


    /**
     * ordinal() follows declaration order, with none at 0, so reordering changes any ordinal-based
     * value.
     */
    public enum EngineType {
        none,
        Unity,
        UnReal,
        Cocos2dx
    }

}
