/*
 * Watches Wi-Fi and cellular signal strength on an Android device and reports each reading to a
 * caller-supplied SignalCallback as a WifiSignalInfo or a CellularSignalInfo. startMonitoring
 * registers a broadcast receiver for RSSI and network-state changes. On Android 12 and above it
 * also registers a ConnectivityManager network callback that caches the latest WifiInfo. It then
 * starts one CellularMonitor, which listens through TelephonyCallback or PhoneStateListener
 * depending on the API level. parseWifiInfo and parseCellularSignal turn raw readings into a
 * level, a percentage, a quality text and a bar count using fixed dBm thresholds. stopMonitoring
 * undoes these registrations, and the isMonitoring flag turns a repeated start or stop into a
 * no-op.
 */
package com.tencent.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellSignalStrength;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UnifiedSignalMonitor {
    private static final String TAG = "UnifiedSignalMonitor";

    // 上下文对象
    private Context context;
    /**
     * Obtained from the application context and may be null, so every Wi-Fi path checks it before
     * use.
     */
    private WifiManager wifiManager;
    private SubscriptionManager subscriptionManager;

    // Wi-Fi 相关
    private WifiSignalReceiver wifiReceiver;

    // Android 12+ Wi-Fi 相关
    private ConnectivityManager connectivityManager;
    /**
     * Created only on Android 12 and above and stays null below that, which makes
     * registerNetworkCallbackIfNeeded return early.
     */
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Latest WifiInfo delivered by onCapabilitiesChanged. On Android 12+ getCurrentWifiSignal
     * reads only this cache, so it returns null until the callback has fired at least once.
     */
    private WifiInfo wifiInfo = null;
    /**
     * Prevents registering the same NetworkCallback twice. It is set only after
     * registerNetworkCallback succeeds and is cleared only after a successful unregister in
     * stopWifiMonitoring.
     */
    private boolean isNetworkCallbackRegistered = false;

    // 蜂窝数据相关
    private List<CellularMonitor> cellularMonitors = new ArrayList<>();

    // 回调接口
    private SignalCallback callback;

    // 状态标志
    private boolean isMonitoring = false;

    /**
     * Keeps the application context instead of the one passed in. The network callback is only
     * built here; registration happens later in startWifiMonitoring or getCurrentWifiSignal.
     */
    public UnifiedSignalMonitor(Context context, SignalCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        this.subscriptionManager = (SubscriptionManager)
                context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);

        // 初始化 Android 12+ 的 NetworkCallback
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            connectivityManager = context.getSystemService(ConnectivityManager.class);
            // onAvailable does nothing; readings come only from onCapabilitiesChanged, which runs
            // for each network that matches the Wi-Fi request built at registration.
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                }

                @Override
                public void onCapabilitiesChanged(Network network,
                                                  NetworkCapabilities capabilities) {
                    try {
                        // The transport info is cast to WifiInfo only after the Wi-Fi transport
                        // check, and the result also refreshes the cache that getCurrentWifiSignal
                        // reads later.
                        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            // 更新 WifiInfo
                            wifiInfo = (WifiInfo) capabilities.getTransportInfo();
                            Log.d(TAG, "WiFi信息已更新: " + (wifiInfo != null ? wifiInfo.getSSID() : "null"));

                            // 触发回调
                            WifiSignalInfo info = parseWifiInfo(wifiInfo);
                            // parseWifiInfo returns null when the transport info was null, and in
                            // that case the caller is not notified.
                            if (info != null && callback != null) {
                                Log.i(TAG, "获取到当前WiFi信号: " + info);
                                callback.onWifiSignalChanged(info);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure is logged and swallowed, so one bad capabilities update does
                        // not propagate out of the network callback.
                        Log.e(TAG, "NetworkCallback处理异常: " + e.getMessage());
                    }
                }
            };
        }
    }

    /**
     * 数据结构：Wi-Fi 信号信息
     */
    public static class WifiSignalInfo {
        /**
         * rssi and level start at 100, but parseWifiInfo overwrites both on every object it
         * returns.
         */
        public int rssi = 100;          // 信号强度 (dBm)
        public int level = 100;         // 信号等级 (0-4)
        /**
         * Filled by calculateWifiPercentage, a linear map of RSSI from -100 dBm to -30 dBm.
         */
        public int percentage;     // 信号百分比 (0-100%)
        public String quality;     // 信号质量描述
        public int linkSpeed;      // 连接速度 (Mbps)
        public String ssid;        // Wi-Fi 名称
        /**
         * Holds "2.4GHz", "5GHz", "6GHz" or "Unknown", chosen from the frequency in MHz in
         * parseWifiInfo.
         */
        public String frequency;   // 频率 (2.4GHz/5GHz/6GHz)
        public int bars;           // 信号条数 (0-5)

        @Override
        public String toString() {
            return String.format(
                    "WiFi: %s | RSSI: %d dBm | 等级: %d/4 | 质量: %s | 速度: %d Mbps | 频段: %s | 信号条: %d/5",
                    ssid, rssi, level, quality, linkSpeed, frequency, bars
            );
        }

        /**
         * Every field is stored as a string. Numeric fields go through String.valueOf, while null
         * text fields are stored as null values.
         */
        public HashMap<String, String> toHashMap() {
            HashMap<String, String> map = new HashMap<>();
            map.put("ssid", ssid);
            map.put("rssi", String.valueOf(rssi));
            map.put("level", String.valueOf(level));
            map.put("percentage", String.valueOf(percentage));
            map.put("quality", quality);
            map.put("linkSpeed", String.valueOf(linkSpeed));
            map.put("frequency", frequency);
            map.put("bars", String.valueOf(bars));
            return map;
        }
    }

    /**
     * 数据结构：蜂窝数据信号信息
     */
    public static class CellularSignalInfo {
        /**
         * parseCellularSignal does not assign this, so it stays 0 and toString prints it as SIM1
         * because it adds one.
         */
        public int simSlot;        // SIM卡槽位
        public int subscriptionId; // 订阅ID
        public String carrierName; // 运营商名称
        public boolean isDataSim;  // 是否为流量卡
        /**
         * This is "networkTypeLegacy" below Android 10 and null when the signal report had no
         * entries. A null value makes quality "" and bars and percentage 0.
         */
        public String networkType; // 网络类型 (4G/5G/3G)
        /**
         * Comes from CellSignalStrength.getDbm on Android 10+ and from getDbmLegacy below that.
         */
        public int dbm;            // 信号强度 (dBm)
        public int level;          // 信号等级 (0-4)
        /**
         * Below Android 10 this holds the raw GSM signal strength value instead.
         */
        public int asu;            // ASU值 (Android Signal Strength Unit)
        public String quality;     // 信号质量描述
        public int bars;           // 信号条数 (0-5)
        public int percentage;     // 信号百分比 (0-100%)

        @Override
        public String toString() {
            return String.format(
                    "[SIM%d%s] %s | %s | %d dBm | 等级: %d/4 | 质量: %s | 信号条: %d/5",
                    simSlot + 1, isDataSim ? "(流量卡)" : "",
                    carrierName, networkType, dbm, level, quality, bars
            );
        }

        /**
         * Uses the same key-per-field layout as WifiSignalInfo.toHashMap, with booleans and
         * numbers converted by String.valueOf.
         */
        public HashMap<String, String> toHashMap() {
            HashMap<String, String> map = new HashMap<>();
            map.put("simSlot", String.valueOf(simSlot));
            map.put("subscriptionId", String.valueOf(subscriptionId));
            map.put("carrierName", carrierName);
            map.put("networkType", networkType);
            map.put("isDataSim", String.valueOf(isDataSim));
            map.put("dbm", String.valueOf(dbm));
            map.put("level", String.valueOf(level));
            map.put("asu", String.valueOf(asu));
            map.put("quality", quality);
            map.put("bars", String.valueOf(bars));
            map.put("percentage", String.valueOf(percentage));
            return map;
        }
    }

    /**
     * 回调接口
     */
    public interface SignalCallback {
        /**
         * Can be invoked from the broadcast receiver, from the network callback or synchronously
         * inside startMonitoring, so implementations should not assume a single thread.
         */
        void onWifiSignalChanged(WifiSignalInfo wifiSignal);

        /**
         * On Android 12+ this runs on the CellularMonitor's single-thread executor, except for the
         * first reading, which runs on the thread that called startMonitoring.
         */
        void onCellularSignalChanged(int simSlot, CellularSignalInfo cellularSignal);
    }

    /**
     * 开始监控
     */
    public void startMonitoring() {
        // Returning here keeps a second start from registering the receiver again and from adding
        // another CellularMonitor.
        if (isMonitoring) {
            Log.w(TAG, "已经在监控中");
            return;
        }

        // Wi-Fi is started before cellular. Either may deliver an initial reading to the callback
        // before this method returns.
        isMonitoring = true;

        // 启动 Wi-Fi 监控
        startWifiMonitoring();

        // 启动蜂窝数据监控
        startCellularMonitoring();

        Log.i(TAG, "信号监控已启动");
    }

    /**
     * 停止监控
     */
    public void stopMonitoring() {
        // Returning early here keeps a stop without a matching start from unregistering a receiver
        // that was never registered.
        if (!isMonitoring) {
            return;
        }

        isMonitoring = false;

        // 停止 Wi-Fi 监控
        stopWifiMonitoring();

        // 停止蜂窝数据监控
        stopCellularMonitoring();

        Log.i(TAG, "信号监控已停止");

    }

    /**
     * 获取当前 Wi-Fi 信号（同步方法）
     */
    public WifiSignalInfo getCurrentWifiSignal() {
        try {
            // A disabled Wi-Fi radio yields null rather than a zeroed reading, and the callers
            // then skip the callback.
            if (wifiManager == null || !wifiManager.isWifiEnabled()) {
                return null;
            }

            // Below Android 12 the connection info is read directly from WifiManager. From 12 on,
            // the method relies on the cached WifiInfo instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                // Android 12 以下
                WifiInfo info = wifiManager.getConnectionInfo();
                if (info == null) return null;
                return parseWifiInfo(info);

            } else {
                // Android 12+ 使用缓存的 wifiInfo
                if (wifiInfo == null) {
                    // The first call without a cache triggers registration and returns null. The
                    // real value arrives later through onCapabilitiesChanged.
                    registerNetworkCallbackIfNeeded();
                    Log.i(TAG, "WiFi信息尚未就绪，等待NetworkCallback回调");
                    return null;
                }
                return parseWifiInfo(wifiInfo);
            }

        } catch (SecurityException e) {
            // A missing location or Wi-Fi permission surfaces as SecurityException and yields null
            // instead of propagating.
            Log.e(TAG, "获取WiFi信号权限不足: " + e.getMessage());
            return null;
        } catch (Exception e) {
            Log.e(TAG, "获取WiFi信号异常: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * 注册 NetworkCallback（仅 Android 12+ 使用）
     */
    private void registerNetworkCallbackIfNeeded() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return; // Android 12 以下不需要
        }

        // The flag makes repeated calls cheap: after one successful registration, every later call
        // returns here.
        if (isNetworkCallbackRegistered || networkCallback == null) {
            return; // 已经注册或没有回调
        }

        try {
            // Fetches the service lazily in case the constructor could not obtain it.
            if (connectivityManager == null) {
                connectivityManager = context.getSystemService(ConnectivityManager.class);
            }

            if (connectivityManager == null) {
                Log.e(TAG, "无法获取ConnectivityManager服务");
                return;
            }

            // 请求 Wi-Fi 网络
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build();

            // If this throws, the flag stays false and the next call tries again.
            connectivityManager.registerNetworkCallback(request, networkCallback);
            isNetworkCallbackRegistered = true;
            Log.i(TAG, "NetworkCallback已注册");

        } catch (Exception e) {
            Log.e(TAG, "注册NetworkCallback失败: " + e.getMessage(), e);
        }
    }

    /**
     * 启动 Wi-Fi 信号监控
     */
    private void startWifiMonitoring() {
        // Without WifiManager neither the receiver nor the initial reading is attempted.
        if (wifiManager == null) {
            Log.e(TAG, "WifiManager为空，无法启动WiFi监控");
            return;
        }

        // 初始化广播接收器
        if (wifiReceiver == null) {
            // The receiver is created once and reused across stop and start cycles.
            wifiReceiver = new WifiSignalReceiver();
        }

        // 注册广播接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // The isMonitoring guard in startMonitoring keeps this from registering the same receiver
        // twice without a stop in between.
        context.registerReceiver(wifiReceiver, intentFilter);

        // Android 12+ 注册 NetworkCallback
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            registerNetworkCallbackIfNeeded();
        }

        // Delivers an immediate reading. On Android 12+ this is null until onCapabilitiesChanged
        // has filled the cache, so the first value then comes from the network callback.
        WifiSignalInfo info = getCurrentWifiSignal();
        if (info != null && callback != null) {
            Log.i(TAG, "获取到当前WiFi信号: " + info);
            callback.onWifiSignalChanged(info);
        }
    }

    /**
     * 停止 Wi-Fi 信号监控
     */
    private void stopWifiMonitoring() {
        // 注销广播接收器
        if (wifiReceiver != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which is logged here so the NetworkCallback is still unregistered below.
                context.unregisterReceiver(wifiReceiver);
            } catch (Exception e) {
                Log.e(TAG, "停止WiFi监控失败", e);
            }
        }

        // 注销 NetworkCallback
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Unregistering is attempted only for a callback this instance successfully
            // registered.
            if (isNetworkCallbackRegistered && networkCallback != null) {
                try {
                    if (connectivityManager != null) {
                        connectivityManager.unregisterNetworkCallback(networkCallback);
                        // The flag is cleared only when unregister succeeds, so a failed
                        // unregister leaves it set and blocks re-registration.
                        isNetworkCallbackRegistered = false;
                        Log.d(TAG, "NetworkCallback已注销");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "注销NetworkCallback失败", e);
                }
            }
        }
    }

    /**
     * 蜂窝数据信号监听器
     */
    class CellularMonitor {
        /**
         * May be null when the service is unavailable. Both start methods and stop check it.
         */
        private TelephonyManager telephonyManager;
        /**
         * Each monitor owns its own single-thread executor, which delivers TelephonyCallback
         * events and is shut down in stop. A stopped monitor cannot be restarted.
         */
        private Executor executor;
        /**
         * Holds whatever was registered: a TelephonyCallback on Android 12+ or a
         * PhoneStateListener below. A null value tells stop that nothing was registered.
         */
        private Object listener;
        private CellularTelephonyCallback cellularTelephonyCallback;

        public CellularMonitor() {
            this.executor = Executors.newSingleThreadExecutor();

            // 创建TelephonyManager实例
            TelephonyManager tm = (TelephonyManager) UnifiedSignalMonitor.this.context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                Log.e(TAG, "无法获取TelephonyManager服务");
            }
            this.telephonyManager = tm;

            // 初始化 TelephonyCallback（Android 12+）
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Only this object is registered with TelephonyManager, and it forwards every
                // event back to this monitor.
                cellularTelephonyCallback = new CellularTelephonyCallback(this);
            }
        }

        /**
         * 启动蜂窝数据监控
         */
        public void startModern() {
            // Without TelephonyManager nothing is registered, so listener stays null and stop only
            // shuts down the executor.
            if (telephonyManager == null) {
                Log.e(TAG, "TelephonyManager为空，无法启动蜂窝监控");
                return;
            }
            // Callers reach this only on Android 12+. On lower levels the method registers
            // nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Android 12+ 使用 TelephonyCallback
                new TelephonyCallback.SignalStrengthsListener() {
                    @Override
                    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                        handleSignalStrengthChanged(signalStrength);
                    }
                };
                // Events are delivered on this monitor's executor thread, not on the calling
                // thread.
                telephonyManager.registerTelephonyCallback(executor, cellularTelephonyCallback);
                // Stored so that stop can unregister the same object.
                listener = cellularTelephonyCallback;
                // 注册完成后立即获取一次当前信号
                SignalStrength signalStrength = telephonyManager.getSignalStrength();
                // Reports the current strength at once on the caller's thread, so the first
                // cellular reading does not have to wait for a change event.
                if (signalStrength != null) {
                    handleSignalStrengthChanged(signalStrength);
                }

            }
        }

        /**
         * 启动蜂窝数据监控（旧版本）
         */
        public void startLegacy() {
            if (telephonyManager == null) {
                Log.e(TAG, "TelephonyManager为空，无法启动蜂窝监控");
                return;
            }
            // The listener's callbacks run on the looper of the thread that creates it, so this
            // must be created on a thread with a looper.
            PhoneStateListener stateListener = new PhoneStateListener() {
                @Override
                public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                    handleSignalStrengthChanged(signalStrength);
                }
            };
            listener = stateListener;
            // LISTEN_SIGNAL_STRENGTHS subscribes only to signal-strength changes, and stop later
            // passes LISTEN_NONE to cancel it.
            telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }

        /**
         * 停止蜂窝数据监控
         */
        public void stop() {
            // When nothing was registered, only the executor is shut down.
            if (listener == null || telephonyManager == null) {
                shutdownExecutor();
                return;
            }
            try {
                // The cast matches what the start method stored for the same API level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Android 12+ 使用 TelephonyCallback
                    telephonyManager.unregisterTelephonyCallback((TelephonyCallback) listener);
                } else {
                    // 旧版本使用 PhoneStateListener
                    telephonyManager.listen((PhoneStateListener) listener, PhoneStateListener.LISTEN_NONE);
                }
            } catch (Exception e) {
                Log.e(TAG, "停止蜂窝监控失败", e);
            }
            // Runs after the unregister attempt, even when that attempt failed.
            shutdownExecutor();
        }

        private void shutdownExecutor() {
            // Guards the cast, since the field is typed as the plain Executor interface.
            if (executor instanceof ExecutorService) {
                ((ExecutorService) executor).shutdown();
            }
        }
        /**
         * Shared entry point for both listener kinds. Null strengths and null parse results are
         * dropped, and the slot number is taken from the parsed info.
         */
        public void handleSignalStrengthChanged(SignalStrength signalStrength) {
            if (signalStrength != null) {
                CellularSignalInfo info = parseCellularSignal(signalStrength);
                if (info != null && callback != null) {
                    callback.onCellularSignalChanged(info.simSlot, info);
                }
            }
        }

    }


    /**
     * Wi-Fi 信号广播接收器
     */
    class WifiSignalReceiver extends BroadcastReceiver {
        /**
         * A private constructor keeps creation inside the enclosing class.
         */
        private WifiSignalReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // Both actions recompute a full reading through getCurrentWifiSignal instead of
                // reading intent extras. On Android 12+ that means the cached WifiInfo is used.
                if (WifiManager.RSSI_CHANGED_ACTION.equals(action) ||
                        WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {

                    WifiSignalInfo info = getCurrentWifiSignal();
                    if (info != null && callback != null) {
                        callback.onWifiSignalChanged(info);
                    }
                }
            } catch (SecurityException e) {
                Log.e(TAG, "WiFi信号获取权限不足: " + e.getMessage());
            } catch (Exception e) {
                Log.e(TAG, "WiFi信号接收器异常: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Android 12+ 蜂窝数据信号监听
     */
    class CellularTelephonyCallback extends TelephonyCallback implements TelephonyCallback.SignalStrengthsListener {
        private CellularMonitor cellularMonitor;

        public CellularTelephonyCallback(CellularMonitor cellularMonitor) {
            this.cellularMonitor = cellularMonitor;
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signal) {
            cellularMonitor.handleSignalStrengthChanged(signal);
        }
    }

    /**
     * 解析 Wi-Fi 信号信息
     */
    private WifiSignalInfo parseWifiInfo(WifiInfo wifiInfo) {
        // Callers rely on this null to skip the callback.
        if (wifiInfo == null) {
            Log.w(TAG, "parseWifiInfo: wifiInfo为空");
            return null;
        }

        // Each call builds a new object, so callbacks never share a mutable instance.
        WifiSignalInfo info = new WifiSignalInfo();

        // SSID 置为空字符串
        info.ssid = "";

        // 信号强度 (dBm)
        info.rssi = wifiInfo.getRssi();

        // 信号等级 (0-4)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && wifiManager != null) {
            // From API 30 the instance method is used, and its range follows
            // WifiManager.getMaxSignalLevel. Below that, the static method with 5 levels yields 0
            // to 4.
            info.level = wifiManager.calculateSignalLevel(info.rssi);
        } else {
            info.level = WifiManager.calculateSignalLevel(info.rssi, 5);
        }

        // 信号百分比 (0-100%)
        info.percentage = calculateWifiPercentage(info.rssi);

        // 信号质量描述
        info.quality = getWifiQuality(info.rssi);

        // 连接速度 (Mbps)
        info.linkSpeed = wifiInfo.getLinkSpeed();

        // 信号条数 (0-5)
        info.bars = rssiToSignalBars(info.rssi);

        // 频率 (2.4GHz/5GHz/6GHz)
        int frequency = wifiInfo.getFrequency();
        // Bands are matched on MHz: for example 2437 gives "2.4GHz", 5180 gives "5GHz" and 5955
        // gives "6GHz", while anything below 2400 or from 2500 to 4999 gives "Unknown".
        if (frequency >= 2400 && frequency < 2500) {
            info.frequency = "2.4GHz";
        } else if (frequency >= 5000 && frequency < 6000) {
            info.frequency = "5GHz";
        } else if (frequency >= 6000) {
            info.frequency = "6GHz";
        } else {
            info.frequency = "Unknown";
        }

        return info;
    }

    /**
     * 获取 Wi-Fi 信号质量描述
     */
    private String getWifiQuality(int rssi) {
        // Thresholds are checked from strongest down. For example, -65 dBm fails -50 and -60,
        // passes -70 and returns "良好".
        if (rssi >= -50) return "极强";
        else if (rssi >= -60) return "优秀";
        else if (rssi >= -70) return "良好";
        else if (rssi >= -80) return "一般";
        else if (rssi >= -90) return "较差";
        else return "很差";
    }

    /**
     * 开始蜂窝数据监控
     */
    private void startCellularMonitoring() {

        // Only one CellularMonitor is started, whichever branch runs. It is not created per SIM.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            startCellularMonitoringModern();
        } else {
            startCellularMonitoringLegacy();
        }
    }

    /**
     * Android 12+ 蜂窝数据监控
     */
    private void startCellularMonitoringModern() {

        // 注册信号强度监听器
        CellularMonitor monitor = new CellularMonitor();
        // The monitor is added after starting, so stopCellularMonitoring also releases one whose
        // start returned early.
        monitor.startModern();
        cellularMonitors.add(monitor);
    }

    /**
     * 旧版本蜂窝数据监控
     */
    private void startCellularMonitoringLegacy() {
        CellularMonitor monitor = new CellularMonitor();
        // Registers a PhoneStateListener; the monitor is then kept for stopCellularMonitoring.
        monitor.startLegacy();
        cellularMonitors.add(monitor);
    }

    /**
     * 停止蜂窝数据监控
     */
    private void stopCellularMonitoring() {
        // 注销所有蜂窝数据监听器
        for (CellularMonitor monitor : cellularMonitors) {
            // Each stop unregisters and shuts down that monitor's executor, and exceptions are
            // caught inside stop, so the loop completes.
            monitor.stop();
        }
        // Clearing the list lets a later start create fresh monitors instead of reusing ones whose
        // executors are shut down.
        cellularMonitors.clear();
    }

    /**
     * 解析蜂窝数据信号强度
     */
    private CellularSignalInfo parseCellularSignal(SignalStrength signalStrength) {
        // Parsing needs a signal report, so a missing one gives null and the callback is skipped.
        if (signalStrength == null) return null;

        CellularSignalInfo info = new CellularSignalInfo();

        // Android 10+ reports a list of per-technology strengths. Older versions read the
        // aggregate SignalStrength getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Only the first entry of the list is read, so when the report carries several cell
            // types at once, the others are ignored. If the list is empty, dbm stays 0 and
            // networkType stays null, which yields quality "", 0 bars and 0 percent.
            List<CellSignalStrength> strengths = signalStrength.getCellSignalStrengths();
            if (strengths != null && !strengths.isEmpty()) {
                // 取第一个信号强度
                CellSignalStrength strength = strengths.get(0);
                // dBm, level and ASU all come from the same entry, so they describe a single
                // technology.
                info.dbm = strength.getDbm();
                info.level = strength.getLevel();
                info.asu = strength.getAsuLevel();
                info.networkType = getNetworkType(strength);
            }
        } else {
            // Android 9及以下版本
            info.level = signalStrength.getLevel();
            // Below Android 10 dBm comes from reflection or from the GSM estimate in getDbmLegacy.
            info.dbm = getDbmLegacy(signalStrength);
            info.asu = signalStrength.getGsmSignalStrength();
            // This label contains none of "5G", "LTE", "WCDMA" or "3G", so getCellularQuality
            // applies its default thresholds.
            info.networkType = "networkTypeLegacy";
        }

        // 信号质量描述
        info.quality = getCellularQuality(info.dbm, info.networkType);

        // 信号条数 (0-5)
        info.bars = info.networkType == null ? 0 : dbmToSignalBars(info.dbm);

        // 信号百分比 (0-100%)
        info.percentage = info.networkType == null ? 0 : dbmToPercentage(info.dbm);

        return info;
    }

    /**
     * 获取当前蜂窝数据信号
     */
    private CellularSignalInfo getCurrentCellularSignal() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            Log.e(TAG, "无法获取TelephonyManager服务");
            return null;
        }

        SignalStrength signalStrength = tm.getSignalStrength();
        if (signalStrength != null) {
            return parseCellularSignal(signalStrength);
        }

        return null;
    }

    /**
     * 旧版本获取当前蜂窝数据信号
     */
    private CellularSignalInfo getCurrentCellularSignalLegacy(TelephonyManager tm, int simSlot) {
        Log.w(TAG, "旧版本系统，建议使用监听方式获取信号");
        return null;
    }

    /**
     * 获取网络类型
     */
    private String getNetworkType(CellSignalStrength strength) {
        // The name check runs on the runtime class, so a null strength cannot be matched and maps
        // to "Unknown".
        if (strength == null) return "Unknown";

        // 根据信号强度类型判断
        String type = strength.getClass().getSimpleName();

        // Matching is case-sensitive on the class's simple name; for example,
        // CellSignalStrengthLte gives "4G LTE". A class whose name matches none of these gives
        // "Unknown".
        if (type.contains("Nr")) return "5G NR";
        if (type.contains("Lte")) return "4G LTE";
        if (type.contains("Wcdma")) return "3G WCDMA";
        if (type.contains("Cdma")) return "3G CDMA";
        if (type.contains("Gsm")) return "2G GSM";
        if (type.contains("Tdscdma")) return "3G TD-SCDMA";

        return "Unknown";
    }

    /**
     * 旧版本获取dBm值
     */
    private int getDbmLegacy(SignalStrength signalStrength) {
        // A missing report is treated as the weakest value, -120 dBm.
        if (signalStrength == null) return -120;
        try {
            // 使用反射获取dBm
            Method method = signalStrength.getClass().getMethod("getDbm");
            return (Integer) method.invoke(signalStrength);
        } catch (Exception e) {
            // 如果反射失败，使用基于ASU的估算
            int gsmSignalStrength = signalStrength.getGsmSignalStrength();
            // Estimates dBm as 2 × ASU − 113; for example, ASU 15 gives -83 dBm. The value 99 is
            // treated as no reading and maps to -120.
            return (gsmSignalStrength != 99) ? (gsmSignalStrength * 2 - 113) : -120;
        }
    }

    /**
     * 获取蜂窝数据信号质量
     */
    private String getCellularQuality(int dbm, String networkType) {
        // A null type means the report had no entries, so no quality text is given.
        if (networkType == null) return "";

        // 根据网络类型和信号强度综合评估
        if (networkType.contains("5G") || networkType.contains("LTE")) {
            // For example, an LTE reading of -95 dBm fails -80 and -90, passes -100 and returns
            // "一般".
            if (dbm >= -80) return "优秀";
            if (dbm >= -90) return "良好";
            if (dbm >= -100) return "一般";
            if (dbm >= -110) return "较差";
            return "很差";
        } else if (networkType.contains("WCDMA") || networkType.contains("3G")) {
            // This branch also covers "3G CDMA" and "3G TD-SCDMA", because both labels contain
            // "3G".
            if (dbm >= -75) return "优秀";
            if (dbm >= -90) return "良好";
            if (dbm >= -105) return "一般";
            if (dbm >= -115) return "较差";
            return "很差";
        } else {
            // The default thresholds apply to "2G GSM", "Unknown" and "networkTypeLegacy".
            if (dbm >= -70) return "优秀";
            if (dbm >= -85) return "良好";
            if (dbm >= -100) return "一般";
            if (dbm >= -110) return "较差";
            return "很差";
        }
    }

    /**
     * Wi-Fi RSSI 转换为百分比
     */
    private int calculateWifiPercentage(int rssi) {
        // Wi-Fi RSSI 范围通常在 -30dBm（最强）到 -100dBm（最弱）
        if (rssi <= -100) return 0;
        if (rssi >= -30) return 100;
        // Integer truncation applies. For example, -65 dBm gives 35 × 100 / 70 = 50, and -31 gives
        // 98.57, which becomes 98.
        return (int) (((rssi + 100) * 100.0) / 70); // (-30 - (-100)) = 70
    }

    /**
     * dBm 转换为百分比
     */
    private int dbmToPercentage(int dbm) {
        // 移动信号范围通常在 -50dBm（最强）到 -120dBm（最弱）
        if (dbm <= -120) return 0;
        if (dbm >= -50) return 100;
        // For example, -95 dBm gives 25 × 100 / 70 = 35.7, truncated to 35, and -120 or below
        // gives 0.
        return (int) (((dbm + 120) * 100.0) / 70); // (-50 - (-120)) = 70
    }

    /**
     * dBm 转换为信号条数 (0-5)
     */
    private int dbmToSignalBars(int dbm) {
        // 蜂窝信号条数判断标准
        if (dbm >= -70) return 5;   // 满格：极强信号
        if (dbm >= -85) return 4;   // 4格：强信号
        if (dbm >= -100) return 3;  // 3格：中等信号
        if (dbm >= -110) return 2;  // 2格：弱信号
        if (dbm >= -120) return 1;  // 1格：极弱信号
        return 0;                   // 0格：无信号
    }

    /**
     * RSSI转换为信号条数 (0-5)
     */
    private int rssiToSignalBars(int rssi) {
        // Uses the same 10 dB steps as getWifiQuality, so -65 dBm gives 3 bars and anything below
        // -90 gives 0.
        if (rssi >= -50) return 5;   // 满格：极强信号
        if (rssi >= -60) return 4;   // 4格：强信号
        if (rssi >= -70) return 3;   // 3格：中等信号
        if (rssi >= -80) return 2;   // 2格：弱信号
        if (rssi >= -90) return 1;   // 1格：极弱信号
        return 0;                    // 0格：无信号
    }

}
