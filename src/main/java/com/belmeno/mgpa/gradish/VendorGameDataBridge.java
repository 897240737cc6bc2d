/*
 * Relays game data from the app to a vendor bridge, and relays vendor callbacks back to the app,
 * through static state shared by all callers. initVendorBridge must run first. It hands
 * cloud-configured binder and socket names and logging and device helpers to VendorBridgeManager,
 * then starts a connection check. That check's listener records the bridge type, rate-limits
 * thermal updates, stores the unique id and forwards other vendor values as JSON to
 * CallbackDispatcher. Until a connection succeeds, bridgeType stays NONE and every update method
 * returns without sending. Once the connection finishes, a start-scene snapshot and any cached
 * game data are replayed.
 */
package com.belmeno.mgpa.gradish;

import android.text.TextUtils;

import com.belmeno.mgpa.toolkit.constant.CallbackKey;
import com.belmeno.mgpa.toolkit.constant.KogKey;
import com.belmeno.mgpa.toolkit.constant.SceneID;
import com.belmeno.mgpa.toolkit.model.DataRecorder;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.Reflect;
import com.belmeno.mgpa.vendor.IVendorBridge;
import com.belmeno.mgpa.vendor.ServerConnectionListener;
import com.belmeno.mgpa.vendor.VendorBridgeManager;
import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新游戏数据到vendor侧
 */
public abstract class VendorGameDataBridge {
    /**
     * Set only in onConnectSuccess and read by every update method; NONE works as the gate that
     * keeps outgoing game data from being sent.
     */
    private static VendorBridgeType bridgeType = VendorBridgeType.NONE;
    /**
     * Rate-limit state shared by all three thermal keys; the -1 start lets any first non-negative
     * level pass the unchanged-level check.
     */
    private static long lastThermalUpdateTime = 0;
    private static int lastThermalLevel = -1;
    /**
     * Set true only in onConnectFinished and never reset in this class; volatile so isConnected
     * sees the write from other threads.
     */
    private static volatile boolean vendorConnected = false;

    /**
     * The config names and helper tools are handed to VendorBridgeManager before
     * checkAvailableVendorBridge is called, so they are in place when the connection check starts.
     */
    public static void initVendorBridge() {
        CloudConfig cloudConfig = ConfigHolder.getInstance().config.cloudConfig;
        if (cloudConfig != null) {
            String kogVendorName = cloudConfig.getKogBinderName();
            if (!TextUtils.isEmpty(kogVendorName)) {
                // Slot 1 takes the binder name and slot 2 the socket name; a null or empty name
                // leaves its slot untouched by this call.
                VendorBridgeManager.setConfigData(1, kogVendorName);
            }
            String kogVendorSocketName = cloudConfig.getKogSocketName();
            if (!TextUtils.isEmpty(kogVendorSocketName)) {
                VendorBridgeManager.setConfigData(2, kogVendorSocketName);
            }
        }
        // Adapts LogUtil and DeviceUtil to the logging and device-info interfaces that the bridge
        // expects.
        VendorBridgeManager.setProxyUtils(new IVendorBridge.LogTool() {
            @Override
            public boolean isDebugMode() {
                return LogUtil.isDebugLogOpen();
            }

            @Override
            public void print(String log) {
                LogUtil.print(log);
            }

            @Override
            public void debug(String log) {
                LogUtil.debug(log);
            }

            @Override
            public void error(String log) {
                LogUtil.error(log);
            }
        }, new IVendorBridge.OSTool() {
            @Override
            public String getBrand() {
                return DeviceUtil.getProductBrand();
            }

            @Override
            public String getManufacturer() {
                return DeviceUtil.getProductManufacture();
            }
        });
        // getAvailableVendorTypes passes null here when the cloud config has no vendor list.
        VendorBridgeManager.checkAvailableVendorBridge(AppUtil.getAppContext(), getAvailableVendorTypes(), new ServerConnectionListener() {
            @Override
            public void onConnectSuccess(VendorBridgeType type) {
                // The only place bridgeType changes; until it runs, updateGameInfo and the other
                // update methods send nothing.
                bridgeType = type;
            }

            @Override
            public void onConnectFail() {

            }

            @Override
            public void onConnectionBroken() {

            }

            @Override
            public void onUpdatePhoneInfo(String keyStr, String valueStr) {
                // String-key path: wraps the single pair as one JSON object and dispatches it
                // under CallbackKey.VENDOR; any exception drops the message without logging.
                try {
                    JSONObject object = new JSONObject();
                    object.put(keyStr, valueStr);
                    String jsonStr = object.toString();
                    CallbackDispatcher.getInstance().dispatch(new CallbackMessage(CallbackKey.VENDOR, jsonStr.toString()));
                } catch (Exception exception) {
                }
            }

            @Override
            public void onUpdatePhoneInfo(VendorKey key, String value) {
                LogUtil.debug("phone info update key: %d , value: %s", key.getKey(), String.valueOf(value));
                try {
                    switch (key) {
                        case FREQUENCY_SIGNAL:
                        case FREQUENCY_LEVEL:
                        case TEMPERATURE_LEVEL:
                            // All thermal keys share one limiter. Example: level 2 at 0s passes.
                            // Level 3 at 3s is dropped because it comes within 5s, and the stored
                            // level stays 2. Level 3 at 6s then passes, since it differs from 2
                            // and 6000ms is not under 5000ms.
                            if (!isThermalUpdateAllowed(bridgeType, key, value)) {
                                LogUtil.debug("thermal state update frequency is limited!.");
                                return;
                            }
                            String kogParams = buildThermalJson(bridgeType, key, value);
                            if (kogParams == null) {
                                LogUtil.error("wrapper vendor thermal data exception.");
                                return;
                            }
                            // A JSON object string of length 2 or less is "{}", which
                            // buildThermalJson returns for a FREQUENCY_SIGNAL value of 2.
                            if (kogParams.length() <= 2) {
                                LogUtil.error("wrapper vendor thermal data is empty, no need to send to app!");
                                return;
                            }
                            CallbackDispatcher.getInstance().dispatch(new CallbackMessage(CallbackKey.VENDOR, kogParams));
                            break;
                        case UNIQUE_ID:
                            // Null or empty ids are not stored.
                            if (!TextUtils.isEmpty(value)) {
                                UniqueIdStore.saveUniqueId(value);
                            }
                            break;
                        case CTRL_PRE_DOWNLOAD_SERVICE_SWITCH:
                            // A JSONException from put is only printed, so the dispatch below
                            // still sends whatever the object holds.
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("PreDownloadServiceSwitch", value);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            CallbackDispatcher.getInstance().dispatch(new CallbackMessage(CallbackKey.PRE_DOWNLOAD_SERVICE, jsonObject.toString()));
                            break;
                        // Frame results go to three consumers: VendorRequestHelper's queue, the
                        // app callback under CallbackKey.VENDOR keyed by the numeric key as a
                        // string, and VendorDataObserver's INSTANCE, found by reflection, through
                        // offer(key, value).
                        case FrameInterpolation: {
                            JSONObject data = new JSONObject();
                            data.put(String.valueOf(key.getKey()), value);
                            String kogParam = data.toString();
                            VendorRequestHelper.frameResultQueue.offer(kogParam);
                            CallbackDispatcher.getInstance().dispatch(new CallbackMessage(CallbackKey.VENDOR, kogParam));
                            Reflect.onClass("com.belmeno.mgpa.superframe.VendorDataObserver").field("INSTANCE")
                                    .call("offer", key, value);
                            break;
                        }
                        // Same three-way delivery as the frame case, but into the super-resolution
                        // queue.
                        case SuperResolution: {
                            JSONObject data = new JSONObject();
                            data.put(String.valueOf(key.getKey()), value);
                            String kogParam = data.toString();
                            VendorRequestHelper.superResolutionQueue.offer(kogParam);
                            CallbackDispatcher.getInstance().dispatch(new CallbackMessage(CallbackKey.VENDOR, kogParam));
                            Reflect.onClass("com.belmeno.mgpa.superframe.VendorDataObserver").field("INSTANCE")
                                    .call("offer", key, value);
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onConnectFinished() {
                // The flag is set before the replays, so isConnected already reads true while the
                // start scene and cached data are sent.
                vendorConnected = true;
                sendInitialSceneData();
                resendCachedData();
            }
        });
    }

    public static boolean isConnected() {
        return vendorConnected;
    }

    /**
     * Maps cloud vendor names to bridge types and drops names that resolve to NONE. It returns
     * null when the config has no list, and an empty list when no name matches.
     */
    private static ArrayList getAvailableVendorTypes() {
        ArrayList<VendorBridgeType> vendorBridgeTypes = new ArrayList<>();
        ArrayList<String> availableVendorList = ConfigHolder.getInstance().config.vendorListConfig.getVendorList();
        if (availableVendorList == null) {
            return null;
        }
        for (String vendorStr : availableVendorList) {
            VendorBridgeType vendorBridgeType = VendorBridgeType.getTypeByStr(vendorStr);
            if (vendorBridgeType != VendorBridgeType.NONE) {
                vendorBridgeTypes.add(vendorBridgeType);
            }
        }
        return vendorBridgeTypes;
    }

    public static String getSspHardwareData() {
        return VendorBridgeManager.getSSPHardwareData();
    }

    public static String getUniqueId() {
        // Reads the unique id through the manager by its string key, with an empty-string default.
        return VendorBridgeManager.getSystemData(VendorKey.UNIQUE_ID.getKeyStr(), "");
    }

    public static VendorBridgeType getBridgeType() {
        return bridgeType;
    }

    public static boolean isSspAvailable() {
        return VendorBridgeManager.isSSPAvailable();
    }

    /**
     * Replays game data recorded before the vendor connected. Number keys are batched into one map
     * and sent with updateGameDataMap. String keys are sent one at a time through updateGameData.
     * Keys of any other type are logged and dropped.
     */
    public static void resendCachedData() {
        //缓存数据重新发送处理
        if (DataRecorder.mGameDataCacheMap != null && DataRecorder.mGameDataCacheMap.size() > 0) {
            HashMap localCache = new HashMap<>();
            for (Map.Entry<Object, String> entry : DataRecorder.mGameDataCacheMap.entrySet()) {
                //因为原管家数据组装时存在 key 可能为整型/字符串两种情况，考虑代码复用性，先做一层过滤，再重新组装数据
                if (entry.getKey() instanceof Number) {
                    localCache.put(entry.getKey(), String.valueOf(entry.getValue()));
                } else if (entry.getKey() instanceof String) {
                    CallbackDispatcher.getInstance().updateGameData(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                } else {
                    LogUtil.error("cache data format is not matched.");
                }
            }
            CallbackDispatcher.getInstance().updateGameDataMap(localCache);
            // Nulling the cache keeps a later call from replaying the same entries again.
            DataRecorder.mGameDataCacheMap = null;
        } else {
            LogUtil.debug("no cache data need to resend.");
        }
        // Runs in both branches, even when there was no cached game data to resend.
        CacheFlusher.flush();
    }

    /**
     * Sends one batch through the dispatcher: the START scene, the cloud net-latency scene when
     * one is set, and "1" for each network feature flag that is enabled.
     */
    private static void sendInitialSceneData() {
        HashMap<String, String> gameMap = new HashMap<>();
        gameMap.put(KogKey.SCENE.getKeyStr(), SceneID.START.getSceneID());
        if (!TextUtils.isEmpty(ConfigHolder.getInstance().config.netLatencyOptScene)) {
            gameMap.put(KogKey.NET_LATENCY_OPT_SCENE.getKeyStr(), ConfigHolder.getInstance().config.netLatencyOptScene);
        }
        if (DataRecorder.FeatureStatus.localWifiOptimize) {
            gameMap.put(KogKey.LOCAL_WIFI_OPTIMIZE.getKeyStr(), "1");
        }
        if (DataRecorder.FeatureStatus.wifiUpLinkOptimize) {
            gameMap.put(KogKey.WIFI_UPLINK_OPTIMIZE.getKeyStr(), "1");
        }
        if (DataRecorder.FeatureStatus.netSmartSelect) {
            gameMap.put(KogKey.NET_SMART_SELECTION.getKeyStr(), "1");
        }
        CallbackDispatcher.getInstance().updateGameDataMap(gameMap);
    }

    /**
     * The level and timestamp are updated only when the method returns true, so a rejected value
     * does not restart the 5-second window. Because the three keys share this state, a
     * FREQUENCY_SIGNAL value can block a TEMPERATURE_LEVEL value that follows within 5s.
     */
    private static boolean isThermalUpdateAllowed(VendorBridgeType bridgeType, VendorKey key, String changeValue) {
        int thermalLevel = Integer.parseInt(changeValue);
        //温控等级未变化不上报
        if (thermalLevel == lastThermalLevel) {
            return false;
        }
        long currentTime = System.currentTimeMillis();
        //时间间隔小于5s则认为过于频繁
        if (currentTime - lastThermalUpdateTime < 1000 * 5) {
            return false;
        }
        lastThermalLevel = thermalLevel;
        lastThermalUpdateTime = currentTime;
        return true;
    }

    /**
     * Only the SCENE key is rewritten; the transformed scene is stored in DataRecorder before it
     * is returned, and all other keys keep their value.
     */
    private static String transformSceneValue(int kogKey, String value) {
        if (kogKey == KogKey.SCENE.getKey()) {
            String realScene = transformScene(value, VendorBridgeManager.getAvailableVendorBridgeType());
            LogUtil.debug("Game data scene need transform, last: %s , new: %s", value, realScene);
            DataRecorder.setCurrentTransformSceneID(realScene);
            return realScene;
        }
        return value;
    }

    /**
     * Batch path for the main channel. Each entry needs a String key holding an int and a String
     * value; a failed cast or parse is caught and logged for that entry alone. Entries that fail
     * the filter are logged and left out, and the remaining map is sent even when empty.
     */
    public static void updateGameInfoMap(HashMap gameData) {
        if (bridgeType == VendorBridgeType.NONE) {
            return;
        }
        HashMap<Integer, String> kogDataMap = new HashMap<>();
        for (Map.Entry entry : (Set<Map.Entry>) gameData.entrySet()) {
            Object key = entry.getKey();
            int kogKey;
            try {
                kogKey = Integer.parseInt((String) key);
                String kogValue = (String) entry.getValue();
                if (isGameDataSendable(kogKey, kogValue)) {
                    int identityKey = identityKey(kogKey);
                    String transValue = transformSceneValue(kogKey, kogValue);
                    kogDataMap.put(identityKey, transValue);
                } else {
                    LogUtil.debug("game data in map key: %d & value: %s is forbidden to send to vendor.", kogKey, kogValue);
                }
            } catch (Exception e) {
                LogUtil.debug("game data for vendor transform exception. key: %s", key);
            }
        }
        VendorBridgeManager.updateGameInfo(kogDataMap);
    }

    /**
     * Returns "-1" whenever the manager call throws, regardless of defaultValue.
     */
    public static String getPreDownloadSwitch(String defaultValue) {
        try {
            return VendorBridgeManager.getSystemData(VendorKey.CTRL_PRE_DOWNLOAD_SERVICE_SWITCH, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            return "-1";
        }
    }

    /**
     * On failure returns an empty string rather than def, unlike getPreDownloadSwitch.
     */
    public static String getSystemData(VendorKey key, String def) {
        try {
            return VendorBridgeManager.getSystemData(key, def);
        } catch (Exception exception) {
            exception.printStackTrace();
            return "";
        }
    }

    /**
     * With no gameData, the single pair goes straight to the SSP channel. Otherwise the pair is
     * put first and map entries are added after, so an entry with the same int key overwrites it.
     * Map entries skip isGameDataSendable but are scene-transformed, while the kogKey pair is sent
     * as given.
     */
    public static void updateSspGameInfo(int kogKey, String kogValue, HashMap gameData) {
        if (bridgeType == VendorBridgeType.NONE) {
            return;
        }
        if (!isGameDataSendable(kogKey, kogValue)) {
            return;
        }
        if (gameData == null) {
            VendorBridgeManager.updateGameInfoToSSP(kogKey, kogValue);
        } else {
            HashMap<Integer, String> kogDataMap = new HashMap<>();
            kogDataMap.put(kogKey, kogValue);
            for (Map.Entry entry : (Set<Map.Entry>) gameData.entrySet()) {
                int key = 0;
                try {
                    key = Integer.parseInt((String) entry.getKey());
                    String value = (String) entry.getValue();
                    int ssp = identityKey(key);
                    value = transformSceneValue(key, value);
                    kogDataMap.put(ssp, value);
                } catch (Exception e) {
                    // SSP key 不是整型
                    LogUtil.debug("ssp key data shouldn't be a string, ple check!");
                }
            }
            VendorBridgeManager.updateGameInfoToSSP(kogDataMap);
        }
    }

    /**
     * Single-value main-channel path: filter first, then scene-transform, then send. Blocked pairs
     * are only logged.
     */
    public static void updateGameInfo(int kogKey, String kogValue) {
        if (bridgeType == VendorBridgeType.NONE) {
            return;
        }
        if (isGameDataSendable(kogKey, kogValue)) {
            int ssp = identityKey(kogKey);
            kogValue = transformSceneValue(kogKey, kogValue);
            VendorBridgeManager.updateGameInfo(ssp, kogValue);
        } else {
            LogUtil.debug("game data key: %d & value: %s is forbidden to send to vendor.", kogKey, kogValue);
        }
    }

    /**
     * Builds the app-facing JSON for one thermal callback. TEMPERATURE_LEVEL yields all three
     * keys, with the signal fixed at "2" and the level mapped to 0–2. FREQUENCY_LEVEL yields
     * signal "2" and the mapped level. FREQUENCY_SIGNAL yields its raw value unless that value is
     * 2, in which case the object stays empty. Returns null only if parsing or building throws.
     */
    private static String buildThermalJson(VendorBridgeType vendor, VendorKey key, String changeValue) {
        String kogParams = null;
        try {
            JSONObject data = new JSONObject();
            int thermiLevel = Integer.parseInt(changeValue);
            if (key == VendorKey.TEMPERATURE_LEVEL) {
                data.put(VendorKey.TEMPERATURE_LEVEL.getKeyStr(), String.valueOf(thermiLevel));
                data.put(VendorKey.FREQUENCY_SIGNAL.getKeyStr(), "2");
                data.put(VendorKey.FREQUENCY_LEVEL.getKeyStr(), String.valueOf(transformThermalLevel(vendor, thermiLevel)));
            } else if (key == VendorKey.FREQUENCY_LEVEL) {
                data.put(VendorKey.FREQUENCY_SIGNAL.getKeyStr(), "2");
                data.put(VendorKey.FREQUENCY_LEVEL.getKeyStr(), String.valueOf(transformThermalLevel(vendor, thermiLevel)));
            } else if (key == VendorKey.FREQUENCY_SIGNAL && thermiLevel != 2) {
                data.put(VendorKey.FREQUENCY_SIGNAL.getKeyStr(), changeValue);
            }
            return data.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return kogParams;
    }

    /**
     * 温度等级映射转换为0-2三个等级
     */
    private static int transformThermalLevel(VendorBridgeType vendorType, int level) {
        // There are two scales. The six types in this first group treat 2 and above as the top
        // level, so 1→1 and 2→2. The second group, and any other type through toThermalLevel, need
        // 3 for the top, so 1 and 2 both map to 1. Zero and negative levels give 0 on both scales.
        if (vendorType == VendorBridgeType.OPPO || vendorType == VendorBridgeType.KOGSOCKET || vendorType == VendorBridgeType.VIVO_KOG_BINDER || vendorType == VendorBridgeType.XIAOMI || vendorType == VendorBridgeType.SOCKET
                || vendorType == VendorBridgeType.SAMSUNG_INTERNATIONAL) {
            return level >= 2 ? 2 : (level == 1 ? 1 : 0);
        } else if (vendorType == VendorBridgeType.VIVO_BINDER || vendorType == VendorBridgeType.VIVO_SOCKET) {
            return level >= 3 ? 2 : (level >= 1 ? 1 : 0);
        } else {
            return toThermalLevel(level);
        }
    }

    /**
     * Default scale: 0 and below map to 0, 1 and 2 map to 1, 3 and above map to 2.
     */
    private static int toThermalLevel(int level) {
        return level >= 3 ? 2 : (level >= 1 ? 1 : 0);
    }

    /**
     * Returns the key unchanged, so outgoing keys equal the parsed ints.
     */
    private static int identityKey(int kogKey) {
        return kogKey;
    }

    /**
     * Merges main-channel game data and SSP data into one map sent on the SSP channel. Only
     * gameData entries pass through isGameDataSendable. gameInfoToSSP may be null; its entries are
     * added afterwards, so they overwrite gameData entries with the same int key.
     */
    public static void updateMergedGameInfo(HashMap gameData, HashMap gameInfoToSSP) {
        if (bridgeType == VendorBridgeType.NONE) {
            return;
        }
        HashMap<Integer, String> mergedMap = new HashMap<>();
        for (Map.Entry entry : (Set<Map.Entry>) gameData.entrySet()) {
            try {
                int key = Integer.parseInt((String) entry.getKey());
                String value = (String) entry.getValue();
                if (isGameDataSendable(key, value)) {
                    mergedMap.put(identityKey(key), transformSceneValue(key, value));
                }
            } catch (Exception e) {
                LogUtil.debug("game key data shouldn't be a string, ple check! key: %s", entry.getKey());
            }
        }
        if (gameInfoToSSP != null) {
            for (Map.Entry entry : (Set<Map.Entry>) gameInfoToSSP.entrySet()) {
                try {
                    int key = Integer.parseInt((String) entry.getKey());
                    String value = (String) entry.getValue();
                    mergedMap.put(identityKey(key), transformSceneValue(key, value));
                } catch (Exception e) {
                    LogUtil.debug("ssp key data shouldn't be a string, ple check! key: %s", entry.getKey());
                }
            }
        }
        VendorBridgeManager.updateGameInfoToSSP(mergedMap);
    }

    /**
     * Each feature key is blocked while its DataRecorder switch is off, and RESET_THREAD_TID and
     * OPEN_ID are always blocked. Remaining keys are checked against the cloud gameDataFilter
     * using the key as a string and the value; with no filter configured they are allowed.
     */
    private static boolean isGameDataSendable(int kogKey, String kogValue) {
        if (kogKey == KogKey.SCENE.getKey() && !DataRecorder.isSceneFuncOpen()) {
            return false;
        }
        if (kogKey == KogKey.THREAD_TID.getKey() && !DataRecorder.isThreadFuncOpen()) {
            return false;
        }
        if (kogKey == KogKey.LIGHT_THREAD_TID.getKey() && !DataRecorder.isLightThreadFuncOpen()) {
            return false;
        }
        if (kogKey == KogKey.RESET_THREAD_TID.getKey()) {
            return false;
        }
        if (kogKey == KogKey.USERS_COUNT.getKey() && !DataRecorder.isUserCountFuncOpen()) {
            return false;
        }
        if (kogKey == KogKey.NET_LATENCY.getKey() && !DataRecorder.isNetLatencyFuncOpen()) {
            return false;
        }
        if (kogKey == KogKey.CPU_LEVEL.getKey() && !DataRecorder.isCpuApplyFuncOpen()) {
            return false;
        }
        if (kogKey == KogKey.GPU_LEVEL.getKey() && !DataRecorder.isGpuApplyFuncOpen()) {
            return false;
        }
        if (kogKey == KogKey.OPEN_ID.getKey() && true) {
            //OpenId 不发送
            return false;
        }

        //判断云端配置是否禁止发送该数据
        boolean isForbidden = false;
        if (ConfigHolder.getInstance().config.gameDataFilter != null) {
            isForbidden = ConfigHolder.getInstance().config.gameDataFilter.isForbidden(String.valueOf(kogKey), kogValue);
        }
        if (isForbidden) {
            return false;
        }

        return true;
    }

    /**
     * Returns sourceScene unchanged when transformation is off, when no cloud transform config
     * exists, or when the config maps the scene to null.
     */
    public static String transformScene(String sourceScene, VendorBridgeType vendorBridgeType) {
        if (DataRecorder.isSceneTransformOpen()) {
            if (ConfigHolder.getInstance().config.sceneTransformConfig == null) {
                LogUtil.debug("can't get transform scene config from cloud, ple check it.");
                return sourceScene;
            } else {
                String transScene = ConfigHolder.getInstance().config.sceneTransformConfig.transform(sourceScene);
                return transScene != null ? transScene : sourceScene;
            }
        } else {
            LogUtil.debug("do not need transform scene for vendor/game/channel.");
            return sourceScene;
        }
    }
}
