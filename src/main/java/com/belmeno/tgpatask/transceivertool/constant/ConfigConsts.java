package com.belmeno.tgpatask.transceivertool.constant;

public class ConfigConsts {
    public static final String LOG_TAG = "ENQSDK";
    // Both under FileUtil.getExFileDir.
    public static final String CLOUDCONTROLFILE = "ENQSDK/cloudctrl.json";
    public static final String QOSLOCALFILE = "ENQSDK/qos.json";
}
