// Plays the native GPM library (libGPM.so) behind com.valneria.gpm.jni.GPMNativeHelper: every native call is
// printed as "native GPMNativeHelper.<name> <args>" (a byte[] as "[N bytes]"). The cloud-control values come from
// a host table that the console fills with cc("k=v,k=v"); initNativeCCStrategy writes the strategy's private
// fields named there, as the native side does. Report events get fresh handles 1, 2, 3, ...; other natives
// answer 0/false/null. writeFile stages the files that the native library writes into the app's files folder.
package host;

import com.valneria.gpm.apm.EngineMetaInfoHandler;
import com.valneria.gpm.cloudcontrol.APMCCStrategy;
import com.valneria.gpm.jni.GPMNativeHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@Implements(GPMNativeHelper.class)
public class ShadowGPMNativeHelper {
    private static final Map<String, String> CC = new HashMap<>();
    private static long lastEvent;

    /** Fills the host's cloud-control table: "key=value,key=value". */
    public static void cc(String pairs) {
        for (String kv : pairs.split(",")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                CC.put(kv.substring(0, eq).trim(), kv.substring(eq + 1).trim());
            }
        }
    }

    /** Writes files/NAME of the app, ';' standing for a line break, as the native library writes its files. */
    public static String writeFile(String name, String text) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.replace(';', '\n').getBytes(StandardCharsets.UTF_8));
        }
        return f.getPath();
    }

    private static void fill(APMCCStrategy s) {
        for (Map.Entry<String, String> e : CC.entrySet()) {
            try {
                Field f = APMCCStrategy.class.getDeclaredField(e.getKey());
                f.setAccessible(true);
                if (f.getType() == boolean.class) {
                    f.setBoolean(s, Boolean.parseBoolean(e.getValue()));
                } else if (f.getType() == int.class) {
                    f.setInt(s, Integer.parseInt(e.getValue()));
                }
            } catch (NoSuchFieldException | IllegalAccessException ignored) {
                // a plain cloud-control value, not a strategy field
            }
        }
    }

    private static String bytes(byte[] b) {
        return b == null ? "null" : "[" + b.length + " bytes]";
    }

    private static void line(String name, Object... args) {
        StringBuilder sb = new StringBuilder("native GPMNativeHelper.").append(name);
        for (Object a : args) {
            sb.append(' ').append(a);
        }
        System.out.println(sb);
    }

    @Implementation
    public static void nativeLogger(int level, String msg) {
        line("nativeLogger", level, msg);
    }

    @Implementation
    public static void beginScene() {
        line("beginScene");
    }

    @Implementation
    public static void endScene() {
        line("endScene");
    }

    @Implementation
    public static void postFrame(float cpusec) {
        line("postFrame", cpusec);
    }

    @Implementation
    public static void setNativeNetworkType(int type) {
        line("setNativeNetworkType", type);
    }

    @Implementation
    public static void postPssValue(int pid, int pss) {
        line("postPssValue", pid, pss);
    }

    @Implementation
    public static void postValue1F(String mod, String key, float value) {
        line("postValue1F", mod, key, value);
    }

    @Implementation
    public static void postValue1I(String mod, String key, int value) {
        line("postValue1I", mod, key, value);
    }

    @Implementation
    public static void postValue2F(String mod, String key, float value0, float value1) {
        line("postValue2F", mod, key, value0, value1);
    }

    @Implementation
    public static void postValue2I(String mod, String key, int value0, int value1) {
        line("postValue2I", mod, key, value0, value1);
    }

    @Implementation
    public static void postValue3F(String mod, String key, float value0, float value1, float value2) {
        line("postValue3F", mod, key, value0, value1, value2);
    }

    @Implementation
    public static void postValue3I(String mod, String key, int value0, int value1, int value2) {
        line("postValue3I", mod, key, value0, value1, value2);
    }

    @Implementation
    public static void postValueS(String mod, String key, String value) {
        line("postValueS", mod, key, value);
    }

    @Implementation
    public static void postEvent(int type, String name) {
        line("postEvent", type, name);
    }

    @Implementation
    public static void postBatteryInfo(int status, int health, int level, int scale, int plugged, int voltage, int temperature, int technology) {
        line("postBatteryInfo", status, health, level, scale, plugged, voltage, temperature, technology);
    }

    @Implementation
    public static void postNetTraffic(long rxBytes, long rxPackets, long txBytes, long txPackets) {
        line("postNetTraffic", rxBytes, rxPackets, txBytes, txPackets);
    }

    @Implementation
    public static void postNTL(int location) {
        line("postNTL", location);
    }

    @Implementation
    public static void postFunctionStatus(String clazz, String method, int type, int stage, String detail, int tid) {
        line("postFunctionStatus", clazz, method, type, stage, detail, tid);
    }

    @Implementation
    public static void postFbStatus(int status, String detail, String source) {
        line("postFbStatus", status, detail, source);
    }

    @Implementation
    public static void setRevisedVersion(String version) {
        line("setRevisedVersion", version);
    }

    @Implementation
    public static long createReportEvent(String mod) {
        line("createReportEvent", mod);
        return ++lastEvent;
    }

    @Implementation
    public static void destroyReportEvent(long data) {
        line("destroyReportEvent", data);
    }

    @Implementation
    public static void packetAndSendByTDM(String sdkVer, int messageID, int status, int traceID, String errCode, int serial, long osTs, int appID, int extra, String os, String key, String plugin, String gameid) {
        line("packetAndSendByTDM", sdkVer, messageID, status, traceID, errCode, serial, osTs, appID, extra, os, key, plugin, gameid);
    }

    @Implementation
    public static void setQuality(int value, int type) {
        line("setQuality", value, type);
    }

    @Implementation
    public static void setDeviceClass(int value) {
        line("setDeviceClass", value);
    }

    @Implementation
    public static int getNativeFrames() {
        line("getNativeFrames");
        return 0;
    }

    @Implementation
    public static void startNativeMonitoring() {
        line("startNativeMonitoring");
    }

    @Implementation
    public static void initNativeCCService() {
        line("initNativeCCService");
    }

    @Implementation
    public static int getIntByCCService(String key, int defVal) {
        line("getIntByCCService", key, defVal);
        return CC.containsKey(key) ? Integer.parseInt(CC.get(key)) : defVal;
    }

    @Implementation
    public static double getDoubleByCCService(String key, double defVal) {
        line("getDoubleByCCService", key, defVal);
        return CC.containsKey(key) ? Double.parseDouble(CC.get(key)) : defVal;
    }

    @Implementation
    public static String getStringByCCService(String key, String defVal) {
        line("getStringByCCService", key, defVal);
        return CC.getOrDefault(key, defVal);
    }

    @Implementation
    public static boolean getBoolByCCService(String key, boolean defVal) {
        line("getBoolByCCService", key, defVal);
        return CC.containsKey(key) ? Boolean.parseBoolean(CC.get(key)) : defVal;
    }

    @Implementation
    public static long getLongByCCService(String key, long defVal) {
        line("getLongByCCService", key, defVal);
        return CC.containsKey(key) ? Long.parseLong(CC.get(key)) : defVal;
    }

    @Implementation
    public static void initNativeSession(String otherPlugin, int revisedVersionInt, String openID, int from, int plugID, int platID, int perfmonSDKVerInt, String channelID, String pfType, String appVersionName, long fTs, long fCpuTime) {
        line("initNativeSession", otherPlugin, revisedVersionInt, openID, from, plugID, platID, perfmonSDKVerInt, channelID, pfType, appVersionName, fTs, fCpuTime);
    }

    @Implementation
    public static void nativeSetEngineInfo(String engineName, String engineVersion, String engineGitHash, String engineBuildTime, int flags, int cpuArch, int perfChannel, int perfLevel, int sceneMode) {
        line("nativeSetEngineInfo", engineName, engineVersion, engineGitHash, engineBuildTime, flags, cpuArch, perfChannel, perfLevel, sceneMode);
    }

    @Implementation
    public static void nativeSetGfxInfo(String deviceInfo, String gpuRenderInfo, String occupiedPower) {
        line("nativeSetGfxInfo", deviceInfo, gpuRenderInfo, occupiedPower);
    }

    @Implementation
    public static void enableDebugMode() {
        line("enableDebugMode");
    }

    @Implementation
    public static void initNativeDeviceInfo(String productModel, String brand, String manufacture, String productDevice, String display, String hardware, String product, String osVersion, int androidVersionInt, int cpuCount, int cpuMaxFreq, int memSize, int screenHei, String screenWeight, String screenRatio, String deviceLanguage, int deviceLanguageCode, int networkTypeInt, int openGlVsersionInt, int initSumMem, String totalStorage, String imeiID, String cpuCoreFreq, String cpuStatus, String diskVolume, String binaryVersion) {
        line("initNativeDeviceInfo", productModel, brand, manufacture, productDevice, display, hardware, product, osVersion, androidVersionInt, cpuCount, cpuMaxFreq, memSize, screenHei, screenWeight, screenRatio, deviceLanguage, deviceLanguageCode, networkTypeInt, openGlVsersionInt, initSumMem, totalStorage, imeiID, cpuCoreFreq, cpuStatus, diskVolume, binaryVersion);
    }

    @Implementation
    public static void enableVerboseMode() {
        line("enableVerboseMode");
    }

    @Implementation
    public static void initNativeCCStrategy(APMCCStrategy ccStrategy) {
        line("initNativeCCStrategy", ccStrategy);
        fill(ccStrategy);
    }

    @Implementation
    public static String getPlatformInfo() {
        line("getPlatformInfo");
        return null;
    }

    @Implementation
    public static void setLocale(String country, int language) {
        line("setLocale", country, language);
    }

    @Implementation
    public static void setOpenId(String openId) {
        line("setOpenId", openId);
    }

    @Implementation
    public static void setTargetFramerate(int value) {
        line("setTargetFramerate", value);
    }

    @Implementation
    public static int checkEmulator(String checkType, String checkSum) {
        line("checkEmulator", checkType, checkSum);
        return 0;
    }

    @Implementation
    public static void postTrackState(float x, float y, float z, float rx, float ry, float rz) {
        line("postTrackState", x, y, z, rx, ry, rz);
    }

    @Implementation
    public static void GPMOnLog(String message) {
        line("GPMOnLog", message);
    }

    @Implementation
    public static void GPMOnFpsNotify(String message) {
        line("GPMOnFpsNotify", message);
    }

    @Implementation
    public static void GPMOnMarkLevelLoad(String message) {
        line("GPMOnMarkLevelLoad", message);
    }

    @Implementation
    public static void GPMOnSetQuality(String message) {
        line("GPMOnSetQuality", message);
    }

    @Implementation
    public static void addSS(long verSize, String eventName, String name) {
        line("addSS", verSize, eventName, name);
    }

    @Implementation
    public static void addIL(long eid, int level, long httpError) {
        line("addIL", eid, level, httpError);
    }

    @Implementation
    public static void addIS(long eid, int level, String httpError) {
        line("addIS", eid, level, httpError);
    }

    @Implementation
    public static void beignExclude() {
        line("beignExclude");
    }

    @Implementation
    public static void endExclude() {
        line("endExclude");
    }

    @Implementation
    public static void beginTupleWrap(String bvid) {
        line("beginTupleWrap", bvid);
    }

    @Implementation
    public static void endTupleWrap() {
        line("endTupleWrap");
    }

    @Implementation
    public static void levelControl(int idx, int op, int quality, String name, String uuid) {
        line("levelControl", idx, op, quality, name, uuid);
    }

    @Implementation
    public static void report(long eid) {
        line("report", eid);
    }

    @Implementation
    public static void PostTraceRouteTaskRules(String target, String scene, int counter, boolean first) {
        line("PostTraceRouteTaskRules", target, scene, counter, first);
    }

    @Implementation
    public static void SetCsDeviceId(String deviceId) {
        line("SetCsDeviceId", deviceId);
    }

    @Implementation
    public static void enableStandaloneReport() {
        line("enableStandaloneReport");
    }

    @Implementation
    public static EngineMetaInfoHandler.GpuInfo getGpuInfoByVulkan() {
        line("getGpuInfoByVulkan");
        return new EngineMetaInfoHandler.GpuInfo("NA", "NA", "NA");
    }

    @Implementation
    public static int getNativeBatteryTemp() {
        line("getNativeBatteryTemp");
        return 0;
    }

    @Implementation
    public static void postCoordinates(float vtotalX, float vtotalY, float totalDelta, float gyroX, float gyroY, float gyroZ) {
        line("postCoordinates", vtotalX, vtotalY, totalDelta, gyroX, gyroY, gyroZ);
    }

    @Implementation
    public static void postNetworkState(int type, boolean vpn) {
        line("postNetworkState", type, vpn);
    }

    @Implementation
    public static void postPause(int state) {
        line("postPause", state);
    }

    @Implementation
    public static void postStartUpTime(long startUpTime, long firstStartTime, boolean firstLaunch) {
        line("postStartUpTime", startUpTime, firstStartTime, firstLaunch);
    }

    @Implementation
    public static void postWifiHosts(int count) {
        line("postWifiHosts", count);
    }

    @Implementation
    public static void postWifiInfo(String gateIp, int band, int speed, int level, int width, int interference) {
        line("postWifiInfo", gateIp, band, speed, level, width, interference);
    }

    @Implementation
    public static void readLowMemInfoMmap() {
        line("readLowMemInfoMmap");
    }

    @Implementation
    public static void saveScreenCapturePng(byte[] data) {
        line("saveScreenCapturePng", bytes(data));
    }

    @Implementation
    public static void setCosFilePath(String path) {
        line("setCosFilePath", path);
    }

    @Implementation
    public static void setGameActivity(String activity) {
        line("setGameActivity", activity);
    }

    @Implementation
    public static void syncServerTime(long serverTime, long localTime, int source) {
        line("syncServerTime", serverTime, localTime, source);
    }

    @Implementation
    public static void traceRoute(String ip) {
        line("traceRoute", ip);
    }
}
