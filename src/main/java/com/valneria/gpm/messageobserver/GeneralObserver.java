package com.valneria.gpm.messageobserver;

import com.valneria.gpm.jni.GPMNativeHelper;
import com.valneria.gpm.utils.GPMLogger;

/** Hands a message to the native side under the observer's name, which forwards it to the scripts. */
public class GeneralObserver implements IMessageObserver {
    private final String mName;
    private final boolean mFlag;

    public GeneralObserver(String name, boolean flag) {
        mName = name;
        mFlag = flag;
    }

    @Override
    public void onMessage(String message) {
        switch (mName) {
            case "GPMOnLog":
                GPMNativeHelper.GPMOnLog(message);
                break;
            case "GPMOnFpsNotify":
                GPMNativeHelper.GPMOnFpsNotify(message);
                break;
            case "GPMOnMarkLevelLoad":
                GPMNativeHelper.GPMOnMarkLevelLoad(message);
                break;
            case "GPMOnSetQuality":
                GPMNativeHelper.GPMOnSetQuality(message);
                break;
            default:
                GPMLogger.w("unknown observer " + mName);
                break;
        }
    }
}
