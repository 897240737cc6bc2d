/*
 * Declares the Java side of a native library named GPM, and all of its work is done there. Every
 * method is static and native, so each call crosses JNI into that library, and the class itself
 * keeps no Java state. The static initializer loads the library on first use of the class, before
 * any of these methods can run. Most methods return void and only pass values in. A smaller set
 * returns results from native code, such as frame counts, configuration lookups, platform strings,
 * GPU info and battery temperature.
 */
package com.valneria.gpm.jni;

import com.valneria.gpm.apm.EngineMetaInfoHandler;
import com.valneria.gpm.cloudcontrol.APMCCStrategy;

public final class GPMNativeHelper {

    static {
        // System.loadLibrary maps the name through System.mapLibraryName, for example to libGPM.so
        // on Android. If the library is not found, UnsatisfiedLinkError leaves the initializer and
        // the class fails to initialize. Every later use of the class then throws
        // NoClassDefFoundError.
        System.loadLibrary("GPM");
    }

    /**
     * Unless the library registers its functions explicitly, each native method binds lazily to an
     * exported symbol built from the package, class and method name. A missing symbol throws
     * UnsatisfiedLinkError only when that method is first called, not at load time.
     */
    public static native void nativeLogger(int level, String msg);

    public static native void beginScene();
    public static native void endScene();

    public static native void postFrame(float cpusec);

    public static native void setNativeNetworkType(int type);

    public static native void postPssValue(int pid, int pss);
    public static native void postValue1F(String mod, String key, float value);
    public static native void postValue1I(String mod, String key, int value);
    public static native void postValue2F(String mod, String key, float value0, float value1);
    public static native void postValue2I(String mod, String key, int value0, int value1);
    public static native void postValue3F(String mod, String key, float value0, float value1, float value2);
    public static native void postValue3I(String mod, String key, int value0, int value1, int value2);
    public static native void postValueS(String mod, String key, String value);
    public static native void postEvent(int type, String name);
    public static native void postBatteryInfo(int status, int health, int level, int scale, int plugged, int voltage, int temperature, int technology);
    /**
     * These counters are Java long, which maps to jlong. Byte totals above 2^31 therefore reach
     * native code intact.
     */
    public static native void postNetTraffic(long rxBytes, long rxPackets, long txBytes, long txPackets);

    public static native void postNTL(int location);
    public static native void postFunctionStatus(String clazz, String method, int type, int stage, String detail, int tid);
    public static native void postFbStatus(int status, String detail, String source);
    public static native void setRevisedVersion(String version);

    /**
     * The returned long has no meaning on the Java side. This class does not store it, so callers
     * must keep it themselves.
     */
    public static native long createReportEvent(String mod);
    public static native void destroyReportEvent(long data);
    public static native void packetAndSendByTDM(String sdkVer, int messageID, int status, int traceID, String errCode, int serial, long osTs, int appID, int extra, String os, String key, String plugin, String gameid);

    public static native void setQuality(int value, int type);
    public static native void setDeviceClass(int value);

    public static native int getNativeFrames();


    public static native void startNativeMonitoring();

    public static native void initNativeCCService();

    /**
     * The caller supplies defVal, and its type matches the getter's return type. Each of these
     * getters differs only in that type: int, double, String, boolean or long.
     */
    public static native int getIntByCCService(String key, int defVal);

    public static native double getDoubleByCCService(String key, double defVal);

    public static native String getStringByCCService(String key, String defVal);

    public static native boolean getBoolByCCService(String key, boolean defVal);

    public static native long getLongByCCService(String key, long defVal);

    /**
     * A native method without an overload binds by name alone. Reordering or retyping this
     * parameter list still links, so the native function must be changed together with it.
     */
    public static native void initNativeSession(String otherPlugin,int revisedVersionInt,String openID,int from,int plugID,int  platID,int perfmonSDKVerInt,String channelID,String pfType,String appVersionName,long fTs,long fCpuTime);

    public static native void nativeSetEngineInfo(String engineName,String engineVersion,String engineGitHash,String engineBuildTime,int flags,int cpuArch,int perfChannel,int perfLevel,int sceneMode);

    public static native void nativeSetGfxInfo(String deviceInfo,String gpuRenderInfo,String occupiedPower);

    public static native void enableDebugMode();

    /**
     * The same name-only binding applies to this long parameter list. The native function must
     * declare every parameter in this exact order and type.
     */
    public static native void initNativeDeviceInfo(String productModel,String brand,String manufacture,String productDevice,String display ,String hardware,String product,String osVersion,int androidVersionInt,int cpuCount,int cpuMaxFreq,int memSize,int screenHei,String screenWeight,String screenRatio,String deviceLanguage,int deviceLanguageCode,int networkTypeInt,int openGlVsersionInt,int initSumMem ,String totalStorage,String imeiID,String cpuCoreFreq,String cpuStatus,String diskVolume,String binaryVersion);

    public static native void enableVerboseMode();

    /**
     * Native code receives the strategy object as a JNI local reference. That reference is only
     * valid during the call unless the native side creates a global reference.
     */
    public static native void initNativeCCStrategy(APMCCStrategy ccStrategy);

    public static native String getPlatformInfo();

    public static native void setLocale(String country, int language);

    public static native void setOpenId(String openId);

    public static native void setTargetFramerate(int value);

    public static native int checkEmulator(String checkType, String checkSum);

    public static native void postTrackState(float x, float y, float z, float rx, float ry, float rz);

    public static native void GPMOnLog(String message);
    public static native void GPMOnFpsNotify(String message);
    public static native void GPMOnMarkLevelLoad(String message);
    public static native void GPMOnSetQuality(String message);

    public static native void addSS(long verSize, String eventName, String name);

    public static native void addIL(long eid, int level, long httpError);

    public static native void addIS(long eid, int level, String httpError);

    public static native void beignExclude();
    public static native void endExclude();


    public static native void beginTupleWrap(String bvid);
    public static native void endTupleWrap();
    public static native void levelControl(int idx,int op,int quality,String name,String uuid);

    public static native void report(long eid);

    public static native void PostTraceRouteTaskRules(String target, String scene, int counter, boolean first);
    public static native void SetCsDeviceId(String deviceId);
    public static native void enableStandaloneReport();
    /**
     * The result is a Java object of the nested GpuInfo type, which native code must construct and
     * return.
     */
    public static native EngineMetaInfoHandler.GpuInfo getGpuInfoByVulkan();
    public static native int getNativeBatteryTemp();
    public static native void postCoordinates(float vtotalX, float vtotalY, float totalDelta, float gyroX, float gyroY, float gyroZ);
    public static native void postNetworkState(int type, boolean vpn);
    public static native void postPause(int state);
    public static native void postStartUpTime(long startUpTime, long firstStartTime, boolean firstLaunch);
    public static native void postWifiHosts(int count);
    public static native void postWifiInfo(String gateIp, int band, int speed, int level, int width, int interference);
    public static native void readLowMemInfoMmap();
    /**
     * The PNG data crosses as a Java byte array, reaching native code as a jbyteArray.
     */
    public static native void saveScreenCapturePng(byte[] data);
    public static native void setCosFilePath(String path);
    public static native void setGameActivity(String activity);
    public static native void syncServerTime(long serverTime, long localTime, int source);
    /**
     * Only the target is passed in, and nothing comes back, since the method returns void.
     */
    public static native void traceRoute(String ip);
}
