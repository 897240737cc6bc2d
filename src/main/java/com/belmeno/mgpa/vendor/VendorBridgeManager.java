/*
 * Builds a chain of vendor communication bridges from a list of bridge types, starts the check at
 * the chain's head, and keeps whichever bridge reports a successful connection in a shared static
 * field. Every later static call (system data, game info updates, SSP queries) goes through that
 * field, and each returns a fallback value or only logs when no bridge is connected. The internal
 * listener given to each bridge also parses the vendor's strategy and scene JSON into the
 * VendorDataHolder singleton, which isSceneSupported and isStrategySupported read.
 * checkAvailableVendorBridge must therefore run and succeed before the other calls can reach a
 * vendor.
 */
package com.belmeno.mgpa.vendor;

import android.content.Context;
import android.text.TextUtils;

import com.belmeno.mgpa.vendor.utils.AppUtil;
import com.belmeno.mgpa.vendor.utils.ConfigUtil;
import com.belmeno.mgpa.vendor.utils.LogUtil;
import com.belmeno.mgpa.vendor.utils.OSUtil;
import com.belmeno.mgpa.vendor.utils.VendorBridgeListener;
import com.belmeno.mgpa.vendor.utils.BaseVendorBridge;
import com.belmeno.mgpa.vendor.utils.StandardBinderBridge;
import com.belmeno.mgpa.vendor.utils.StandardBinderV2Bridge;
import com.belmeno.mgpa.vendor.utils.TgpaBinderInternationalBridge;
import com.belmeno.mgpa.vendor.utils.VivoBinderBridge;
import com.belmeno.mgpa.vendor.utils.VivoKogBinderBridge;
import com.belmeno.mgpa.vendor.utils.VivoSocketBridge;
import com.belmeno.mgpa.vendor.utils.KogSocketBridge;
import com.belmeno.mgpa.vendor.utils.SocketBridge;
import com.belmeno.mgpa.vendor.utils.VendorDataHolder;
import com.belmeno.mgpa.vendor.utils.VendorSupportInfo;
import com.belmeno.mgpa.vendor.utils.OppoCosaBridge;
import com.belmeno.mgpa.vendor.utils.OppoBridge;
import com.belmeno.mgpa.vendor.utils.SamsungInternationalBridge;
import com.belmeno.mgpa.vendor.utils.XiaomiVendorServer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 渠道厂商通信桥管理，用于检测可用的通信桥
 */
public class VendorBridgeManager {

    /**
     * Keys accepted by setConfigData; any other key is ignored there.
     */
    public static final int CONFIG_KEY_VIVO_PERMISSION_CODE = 1;
    public static final int CONFIG_KEY_VIVO_GAME_FLAGS = 2;

    /**
     * A successful connection callback sets this, and a broken connection of that bridge clears it. It is volatile
     * so readers see it without taking the class lock.
     */
    private static volatile IVendorBridge sAvailableVendorBridge;
    private static final String TAG = "VendorBridge";

    /**
     * 检查渠道服务是否可用
     * @param context app的context
     * @param listener 渠道通信完成之后的回调
     */
    public static void checkAvailableVendorBridge(Context context, final ServerConnectionListener listener) {
        // The default list is built from the manufacturer name before the overload checks whether
        // a bridge is already connected, so the OSUtil lookup runs even when the check returns
        // early.
        checkAvailableVendorBridge(context, getDefaultBridgeTypeList(), listener);
    }

    /**
     * 检查渠道服务是否可用
     * @param context app的context
     * @param bridgeTypeList 渠道桥的类型列表
     * @param listener 渠道通信完成之后的回调
     */
    public static void checkAvailableVendorBridge(Context context, ArrayList<VendorBridgeType> bridgeTypeList, final ServerConnectionListener listener) {
        // Once a bridge is stored, later calls do nothing and do not invoke the listener, so
        // callers that need a fresh check must wait for a broken-connection callback to clear the
        // field.
        if (null != getAvailableVendorBridgeAdapter()) {
            LogUtil.debug("vendor bridge is connected, needn't check again! bridge type: %s",
                getAvailableVendorBridgeType().getName());
            return;
        }
        
        if (null == context) {
            LogUtil.error("the context for check vendor bridge should not be null!");
            return;
        }

        // AppUtil is initialised before the listener is checked, so a call with a null listener
        // still initialises it and then returns.
        AppUtil.init(context);

        if (null == listener) {
            LogUtil.error("the listener should not be null!");
            return;
        }

        // A null or empty list is replaced by the local default list.
        if (bridgeTypeList == null || bridgeTypeList.size() == 0) {
            LogUtil.print("vendor bridge list is null or empty, use local default to check!");
            bridgeTypeList = getDefaultBridgeTypeList();
        }

        // One listener instance is shared by every bridge in the chain; it updates the shared
        // state and then forwards each event to the caller's listener.
        VendorBridgeListener tempListener = new VendorBridgeListener() {
            @Override
            public void onConnectSuccess(IVendorBridge bridge) {
                LogUtil.print("vendor bridge check success! type: " + bridge.getBridgeType().getName());

                // The write happens under the class lock so it is ordered with the identity check
                // in onConnectionBroken.
                synchronized (VendorBridgeManager.class) {
                    sAvailableVendorBridge = bridge;
                }

                // The type is read back from the field rather than from the bridge argument.
                listener.onConnectSuccess(getAvailableVendorBridgeType());
            }

            @Override
            public void onConnectFail(IVendorBridge bridge) {
                LogUtil.debug("vendor bridge check failed! type: %s", bridge.getBridgeType().getName());
                // The failure is forwarded without touching the stored bridge, so a failure report
                // leaves an earlier success in place.
                listener.onConnectFail();
            }

            @Override
            public void onConnectionBroken(IVendorBridge bridge) {
                LogUtil.debug("vendor bridge is broken! type: %s", bridge.getBridgeType().getName());
                synchronized (VendorBridgeManager.class) {
                    // Comparing by identity means only the bridge that is currently stored can
                    // clear it; a break reported by any other bridge leaves the field as it is.
                    if (sAvailableVendorBridge == bridge) {
                        sAvailableVendorBridge = null;
                    }
                }
                listener.onConnectionBroken();
            }

            @Override
            public void onConnectFinished() {
                listener.onConnectFinished();
            }

            @Override
            public void onUpdatePhoneInfo(VendorKey key, String value) {
                String tempKey = "";
                switch (key) {
                    case UNIQUE_ID:
                        if (TextUtils.isEmpty(value)) {
                            LogUtil.error("the vendor unique id is empty, ple check!");
                        } else {
                            // An empty id is logged and dropped, so any previously cached id stays
                            // in place and getSystemData keeps returning it.
                            VendorDataHolder.getInstance().uniqueId = value;
                        }
                        break;
                    case STRATEGY_SUPPORT:
                        VendorDataHolder dataHolder = VendorDataHolder.getInstance();
                        if (TextUtils.isEmpty(value)) {
                            LogUtil.debug("the vendor strategy get null, maybe device is not support!");
                        } else {
                            try {
                                LogUtil.debug("the vendor strategy json: %s", value);
                                JSONObject root = new JSONObject(value);
                                // Each strategy callback replaces supportInfo with a new object,
                                // discarding earlier strategies and scenes; if the JSON
                                // constructor throws first, the previous supportInfo is kept.
                                dataHolder.supportInfo = new VendorSupportInfo();

                                //兼容指定key不一致的问题
                                tempKey = "SupportFunc";
                                String strategyKey = "";
                                // The literal "SupportFunc" key wins; the VendorKey string is read
                                // only when that key is absent, and with neither key present the
                                // list stays empty.
                                if (root.has(tempKey)) {
                                    strategyKey = root.optString(tempKey);
                                } else if (root.has(VendorKey.STRATEGY_SUPPORT.getKeyStr())) {
                                    tempKey = VendorKey.STRATEGY_SUPPORT.getKeyStr();
                                    strategyKey = root.optString(tempKey);
                                }

                                if (!TextUtils.isEmpty(strategyKey)) {
                                    // The brackets are stripped because optString renders a JSON
                                    // array as its text form; a value with only one bracket keeps
                                    // both characters and goes to split unchanged.
                                    if (strategyKey.contains("[") && strategyKey.contains("]")) {
                                        strategyKey = strategyKey.replace("[", "").replace("]", "");
                                    }
                                    for (String strategyName : strategyKey.split(",")) {
                                        VendorStrategy strategy = VendorStrategy.getStrategy(strategyName);
                                        // Names that do not map to a strategy are skipped, and the
                                        // list is created only on the first match, so it stays
                                        // null when nothing matches.
                                        if (strategy != VendorStrategy.NOT_FOUND) {
                                            if (dataHolder.supportInfo.strategies == null) {
                                                dataHolder.supportInfo.strategies = new ArrayList<>();
                                            }
                                            dataHolder.supportInfo.strategies.add(strategy);
                                        }
                                    }
                                }

                                //兼容指定场景key不一致的问题
                                tempKey = "SupportScene";
                                String sceneKey = "";
                                if (root.has(tempKey)) {
                                    sceneKey = root.optString(tempKey);
                                } else if (root.has(VendorKey.SCENE_SUPPORT.getKeyStr())) {
                                    tempKey = VendorKey.SCENE_SUPPORT.getKeyStr();
                                    sceneKey = root.optString(tempKey);
                                }

                                if (!TextUtils.isEmpty(sceneKey)) {
                                    if (sceneKey.contains("[") && sceneKey.contains("]")) {
                                        sceneKey = sceneKey.replace("[", "").replace("]", "");
                                    }
                                    // For example "SupportScene": [3,5] gives the text "[3,5]",
                                    // then "3,5", then the ids 3 and 5; a piece such as " 5" with
                                    // a leading space fails parseInt and is skipped by the inner
                                    // catch.
                                    for (String sceneIdStr : sceneKey.split(",")) {
                                        try {
                                            int sceneId = Integer.parseInt(sceneIdStr);
                                            if (dataHolder.supportInfo.sceneIds == null) {
                                                dataHolder.supportInfo.sceneIds = new ArrayList<>();
                                            }
                                            dataHolder.supportInfo.sceneIds.add(Integer.valueOf(sceneId));
                                        } catch (Exception e) {
                                            // 忽略无法解析的场景id
                                        }
                                    }
                                }

                                // IsSupport only affects logging; strategies and scenes parsed
                                // above are kept even when it is not 1.
                                int isSupport = root.optInt("IsSupport", 0);
                                if (isSupport != 1) {
                                    LogUtil.debug("this vendor device don't support any strategy!");
                                }
                            } catch (Exception e) {
                                LogUtil.error("the vendor strategy json parse exception!");
                            }
                        }
                        break;
                    default:
                        break;
                }

                // Blocked keys are still stored above; only forwarding to the caller is
                // suppressed.
                if (key.block()) {
                    LogUtil.debug("this vendor data shouldn't send to app, key: %d", key.getKey());
                } else {
                    listener.onUpdatePhoneInfo(key, value);
                }
            }

            @Override
            public void onUpdatePhoneInfo(String key, String value) {
                // Keys without a VendorKey are forwarded unparsed and do not change
                // VendorDataHolder.
                listener.onUpdatePhoneInfo(key, value);
                LogUtil.debug("the callback key is not definition, key: %s, value: %s", key, value);
            }
        };

        // The root has no listener assigned here; the bridges made from the list are linked behind
        // it through successor.
        BaseVendorBridge rootBridge = new BaseVendorBridge(); // BaseVendorBridge作为责任链的第一个责任
        BaseVendorBridge tempAdapter;
        BaseVendorBridge parentAdapter = rootBridge;

        // Successor links follow the list order, and a type repeated in the list creates a
        // separate bridge instance each time.
        for (VendorBridgeType type : bridgeTypeList) {
            tempAdapter = getVendorBridge(type);

            // Types that produce no bridge are skipped, so the link goes from the last created
            // bridge to the next one that exists.
            if (null != tempAdapter) {
                tempAdapter.listener = tempListener;
                parentAdapter.successor = tempAdapter;
                parentAdapter = tempAdapter;
            }
        }

        // Starting the check on the root is what runs the chain; until a bridge calls
        // onConnectSuccess the static field stays null.
        rootBridge.checkVendorServer();
    }

    /**
     * 得到桥的类
     * @param bridgeType 类型
     * @return 桥对象，需要继承IVendorBridge实现
     */
    private static BaseVendorBridge getVendorBridge(VendorBridgeType bridgeType) {
        // Stays null for any type without a case below, which the caller treats as "skip this
        // type".
        BaseVendorBridge vendorBridge = null;

        switch (bridgeType) {
            case SOCKET:
                vendorBridge = new SocketBridge();
                break;
            case STANDARD_BINDER_V1:
                vendorBridge = new StandardBinderBridge();
                break;
            case VIVO_KOG_BINDER:
                // vivo厂商定制的方案
                vendorBridge = new VivoKogBinderBridge();
                break;
            case VIVO_BINDER:
                // vivo厂商定制的方案
                vendorBridge = new VivoBinderBridge();
                break;
            case VIVO_SOCKET:
                // vivo厂商定制的方案
                vendorBridge = new VivoSocketBridge();
                break;
            case TGPABINDER_INTERNATIONAL:
                vendorBridge = new TgpaBinderInternationalBridge();
                break;
            case XIAOMI:
                // 小米厂商定制的方案
                vendorBridge = new XiaomiVendorServer();
                break;
            case OPPO_COSA:
                // oppo厂商定制的方案
                vendorBridge = new OppoCosaBridge();
                break;
            case OPPO:
                // oppo厂商定制的方案
                vendorBridge = new OppoBridge();
                break;
            case STANDARD_BINDER_V2:
                vendorBridge = new StandardBinderV2Bridge();
                break;
            case SAMSUNG_INTERNATIONAL:
                vendorBridge = new SamsungInternationalBridge();
                break;
            case KOGSOCKET:
                vendorBridge = new KogSocketBridge();
                break;
            default:
                // Only logs; the method still returns null rather than throwing.
                LogUtil.error("vendor bridge get instance failed, no bridge type is found, ple check the config!");
        }

        return vendorBridge;
    }

    /**
     * 获取SSP设备硬件信息
     * @return 设备的硬件信息
     */
    public static String getSSPHardwareData() {
        // Without a connected bridge the literal "ERROR" is returned instead of null, so callers
        // must compare against that string.
        if (null != getAvailableVendorBridgeAdapter()) {
            return getAvailableVendorBridgeAdapter().getSSPHardwareData();
        }

        LogUtil.debug("no vendor bridge is available!");
        return "ERROR";
    }

    public static String getSystemData(String key, String data) {
        // Unknown key strings map to VendorKey.UNKNOWN and return null before any bridge is
        // contacted.
        VendorKey vendorKey = VendorKey.getVendorKey(key);
        if (vendorKey == VendorKey.UNKNOWN) {
            LogUtil.debug("don't support this vendor key to get system data! key: %s", key);
            return null;
        }

        return getSystemData(vendorKey, data);
    }

    public static String getSystemData(VendorKey key, String data) {
        // 特殊key
        switch (key) {
            case UNIQUE_ID: {
                // A unique id cached by onUpdatePhoneInfo is returned even when no bridge is
                // connected; only a null cache falls through to the bridge.
                String uniqueId = VendorDataHolder.getInstance().uniqueId;
                if (uniqueId != null) {
                    return uniqueId;
                }
                break;
            }
            default:
                break;
        }

        // The field is reset to null only when the connected bridge reports a broken connection.
        if (getAvailableVendorBridgeAdapter() != null) {
            return getAvailableVendorBridgeAdapter().getSystemData(key, data);
        }

        LogUtil.debug("no vendor bridge is available!");
        return null;
    }

    /**
     * Returns false until a strategy callback has parsed at least one valid scene id, and also
     * when supportInfo exists but its scene list was never created.
     */
    public static boolean isSceneSupported(int sceneId) {
        VendorDataHolder dataHolder = VendorDataHolder.getInstance();

        if (null != dataHolder.supportInfo && null != dataHolder.supportInfo.sceneIds) {
            return dataHolder.supportInfo.sceneIds.contains(sceneId);
        }

        return false;
    }

    /**
     * Same rule as isSceneSupported: false until at least one recognised strategy name has been
     * parsed.
     */
    public static boolean isStrategySupported(VendorStrategy strategy) {
        VendorDataHolder dataHolder = VendorDataHolder.getInstance();

        if (null != dataHolder.supportInfo && null != dataHolder.supportInfo.strategies) {
            return dataHolder.supportInfo.strategies.contains(strategy);
        }

        return false;
    }

    /**
     * With no bridge connected the update is dropped after a debug log; nothing is queued for a
     * later connection.
     */
    public static void updateGameInfo(int name, String value) {
        if (null != getAvailableVendorBridgeAdapter()) {
            getAvailableVendorBridgeAdapter().updateGameInfo(name, value);
        } else {
            LogUtil.debug("no vendor bridge is available!");
        }
    }

    public static void updateGameInfo(GameKey key, String value) {
        // Delegates through the enum's integer key, so both overloads reach the bridge the same
        // way.
        updateGameInfo(key.getKey(), value);
    }

    public static void updateGameInfoToSSP(int name, String value) {
        if (null != getAvailableVendorBridgeAdapter()) {
            getAvailableVendorBridgeAdapter().updateGameInfoToSSP(name, value);
        } else {
            LogUtil.debug("no vendor bridge is available!");
        }
    }

    /**
     * gameData must not be null; an empty map returns before the bridge is looked up, so nothing
     * is logged either.
     */
    public static void updateGameInfoToSSP(HashMap<Integer, String> gameData) {
        if (gameData.size() <= 0) {
            return;
        }
        if (null != getAvailableVendorBridgeAdapter()) {
            getAvailableVendorBridgeAdapter().updateGameInfoToSSP(gameData);
        } else {
            LogUtil.debug("no vendor bridge is available!");
        }
    }

    /**
     * Same precondition as the SSP variant: a non-null map, with empty maps ignored silently.
     */
    public static void updateGameInfo(HashMap<Integer, String> gameData) {
        if (gameData.size() <= 0) {
            return;
        }
        if (null != getAvailableVendorBridgeAdapter()) {
            getAvailableVendorBridgeAdapter().updateGameInfo(gameData);
        } else {
            LogUtil.debug("no vendor bridge is available!");
        }
    }

    /**
     * 设置代理工具类，不使用默认的版本
     * @param logTool 日志工具代理
     * @param osTool 操作系统工具代理
     */
    public static void setProxyUtils(IVendorBridge.LogTool logTool, IVendorBridge.OSTool osTool) {
        // Both proxies are installed together; they replace the default logging and OS helpers.
        LogUtil.setProxy(logTool);
        OSUtil.setProxy(osTool);
    }

    /**
     * 客户端设置的一些数据
     *
     * @param configKey   类型
     * @param configValue 设置的参数
     */
    public static void setConfigData(int configKey, String configValue) {
        // The values are only stored in ConfigUtil here; they take effect when the bridges read
        // them.
        switch (configKey) {
            case CONFIG_KEY_VIVO_GAME_FLAGS:
                ConfigUtil.setVivoGameFlags(configValue);
                break;
            case CONFIG_KEY_VIVO_PERMISSION_CODE:
                ConfigUtil.setVivoPermissionCode(configValue);
                break;
            default:
                break;
        }
    }

    /**
     * Reports false both when no bridge is connected and when the bridge says SSP is unavailable.
     */
    public static boolean isSSPAvailable() {
        if (null != getAvailableVendorBridgeAdapter()) {
            return getAvailableVendorBridgeAdapter().isSSPAvailable();
        }

        LogUtil.debug("no vendor bridge is available!");
        return false;
    }

    /**
     * The four common binder types always come first, then vendor-specific types, then one vendor
     * tail type. For "vivo" this gives TGPABINDER_INTERNATIONAL, TGPABINDER_COMMON,
     * STANDARD_BINDER_V2, STANDARD_BINDER_V1, VIVO_SOCKET, VIVO_KOG_BINDER, VIVO_BINDER; an
     * unlisted manufacturer ends with SOCKET.
     */
    private static ArrayList<VendorBridgeType> getDefaultBridgeTypeList() {
        // The lowercase conversion lets the switch match names such as "Xiaomi" or "OPPO".
        String manufacturer = OSUtil.getManufacturer().toLowerCase();
        VendorBridgeType bridgeType = VendorBridgeType.SOCKET;

        ArrayList<VendorBridgeType> resultList = new ArrayList<>();
        
        resultList.add(VendorBridgeType.TGPABINDER_INTERNATIONAL);
        resultList.add(VendorBridgeType.TGPABINDER_COMMON);
        resultList.add(VendorBridgeType.STANDARD_BINDER_V2);
        resultList.add(VendorBridgeType.STANDARD_BINDER_V1);

        switch (manufacturer) {
            case "vivo":
                resultList.add(VendorBridgeType.VIVO_SOCKET);
                resultList.add(VendorBridgeType.VIVO_KOG_BINDER);
                bridgeType = VendorBridgeType.VIVO_BINDER;
                break;
            case "xiaomi":
            case "blackshark":
                resultList.add(VendorBridgeType.XIAOMI);
                break;
            case "oppo":
            case "realme":
            case "oneplus":
                resultList.add(VendorBridgeType.OPPO_COSA);
                resultList.add(VendorBridgeType.OPPO);
                bridgeType = VendorBridgeType.KOGSOCKET;
                break;
            case "samsung":
                // Samsung adds no middle entries; only the tail type changes.
                bridgeType = VendorBridgeType.SAMSUNG_INTERNATIONAL;
                break;
            default:
        }

        // 最后添加厂商对应的桥，其余厂商默认使用socket桥
        resultList.add(bridgeType);
        return resultList;
    }

    public static VendorBridgeType getAvailableVendorBridgeType() {
        // NONE stands for "no connected bridge", so callers can compare types without handling
        // null.
        if (null == sAvailableVendorBridge) {
            return VendorBridgeType.NONE;
        }

        return sAvailableVendorBridge.getBridgeType();
    }

    /**
     * May return null; every static wrapper above checks for null before delegating.
     */
    public static IVendorBridge getAvailableVendorBridgeAdapter() {
        return sAvailableVendorBridge;
    }
}
