/*
 * Declares the native entry points for the minors feature, implemented outside Java; getInfo
 * returns its state directly as an MSDKMinorsRet.
 */
package com.syrotro.gcloud.msdk.api.minors;

public class MSDKMinors {
    //设置防沉迷通知监听
    public native static void setMinorsObserver(MSDKMinorsObserver observer);
    //通知SDK校验防沉迷信息
    public native static void verifyCredential();
    //通知SDK开启防沉迷
    public native static void turnOn();
    //通知SDK关闭防沉迷
    public native static void turnOff();
    //获取防沉迷信息
    public native static MSDKMinorsRet getInfo();

}
