package com.belmeno.mgpa.toolkit.model;

import com.belmeno.mgpa.toolkit.constant.SceneID;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Feature switches of the cloud config ("switch" section) and the game state the SDK records.
 */
public class DataRecorder {

    private static volatile JSONObject sSwitches = new JSONObject();

    private static volatile String sCurrentSceneId = SceneID.START.getSceneID();

    /**
     * Game data that arrives before the vendor is connected; the first resend sets it null.
     */
    public static volatile Map<Object, String> mGameDataCacheMap = new HashMap<>();

    public static class FeatureStatus {
        public static boolean foldScreen;
        public static boolean frameInterpolation;
        public static boolean superResolution;
        public static boolean localWifiOptimize;
        public static boolean wifiUpLinkOptimize;
        public static boolean netSmartSelect;
    }

    public static void setSwitches(JSONObject switches) {
        sSwitches = switches != null ? switches : new JSONObject();
        FeatureStatus.foldScreen = isOpen("foldScreenSupport");
        FeatureStatus.frameInterpolation = isOpen("frameInterpolation");
        FeatureStatus.superResolution = isOpen("superResolution");
        FeatureStatus.localWifiOptimize = isOpen("localWifiOptimize");
        FeatureStatus.wifiUpLinkOptimize = isOpen("wifiUpLinkOptimize");
        FeatureStatus.netSmartSelect = isOpen("netSmartSelect");
    }

    private static boolean isOpen(String name) {
        return sSwitches.optBoolean(name, false);
    }

    public static boolean isBgPreDownloadFuncOpen() {
        return isOpen("bgPreDownload");
    }

    public static boolean isBgPreDownloadHotfixFuncOpen() {
        return isOpen("bgPreDownloadHotfix");
    }

    public static boolean isCallbackFucOpen() {
        return isOpen("callback");
    }

    public static boolean isSceneFuncOpen() {
        return isOpen("scene");
    }

    public static boolean isSceneTransformOpen() {
        return isOpen("sceneTransform");
    }

    public static boolean isThreadFuncOpen() {
        return isOpen("thread");
    }

    public static boolean isLightThreadFuncOpen() {
        return isOpen("lightThread");
    }

    public static boolean isUserCountFuncOpen() {
        return isOpen("userCount");
    }

    public static boolean isNetLatencyFuncOpen() {
        return isOpen("netLatency");
    }

    public static boolean isCpuApplyFuncOpen() {
        return isOpen("cpuApply");
    }

    public static boolean isGpuApplyFuncOpen() {
        return isOpen("gpuApply");
    }

    public static String getCurrentSceneId() {
        return sCurrentSceneId;
    }

    public static void setCurrentTransformSceneID(String sceneId) {
        sCurrentSceneId = sceneId;
    }
}
