/*
 * Samples device, network and performance metrics during one game session and reports them as
 * analytics events. startCollect checks its preconditions, resets the FPS summary and builds a
 * single-thread scheduled executor. It then schedules battery-temperature, UDP speed-test,
 * CPU/memory and signal tasks according to the ControllerInfo switches, and those tasks append to
 * the list fields. saveGSDKFps, saveGSDKGpuInfo and the static addCustomParams take in values
 * pushed from outside while a session runs. endCollect stops and waits for the executor, folds the
 * lists into one flat "gsdk_report_1" map, uploads per-sample lists as "gsdk_report_eventList"
 * events and clears everything, so calls must alternate start then end.
 */
package com.valneria.gpm.gem.core.game;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.valneria.gpm.gem.base.report.GemReportHelper;
import com.valneria.gpm.gem.base.sys.BatteryListener;
import com.valneria.gpm.gem.base.sys.DevicesInfo;
import com.valneria.gpm.gem.base.sys.Hardware;
import com.valneria.gpm.gem.base.sys.NetStatHelper;
import com.valneria.gpm.gem.base.sys.NetworkUtils;
import com.valneria.gpm.gem.base.sys.SystemInfo;
import com.valneria.gpm.gem.base.utils.AtomicFloat;
import com.valneria.gpm.gem.core.speed.SpeedTestManager;
import com.valneria.gpm.gem.core.speed.SpeedTestStatTask;
import com.valneria.gpm.messageobserver.IMessageObserver;
import com.valneria.gpm.template.CCStrategyTemplate;
import com.valneria.gpm.utils.DeviceInfoHelper;
import com.valneria.gpm.utils.GPMLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 游戏时数据收集.
 */

public final class GameCollector {

    /**
     * Passed to every sampling helper; when null, both startCollect and endCollect dispatch -2 and
     * return without doing anything else.
     */
    private final Context mContext;
    private final DeviceInfoHelper mDeviceInfoHelper;
    /**
     * Receives every event built here; a null value is rejected by startCollect and endCollect in
     * the same way as a null context.
     */
    private final GemReportHelper mGemReportHelper;
    /**
     * Switches and cycle lengths resolved once from the strategy; a field above 0 enables a
     * metric, and the value 2 for cpu, mem, fps or ping also enables the per-sample upload in
     * reportGsdkList.
     */
    private final ControllerInfo mControllerInfo;
    /**
     * Reported as "tag" on the summary event and on every list event.
     */
    private final String mSceneName;
    /**
     * Selects a speed-test target from speedlist in startCollect and is reported as "zoneid".
     */
    private final String mZoneId;
    /**
     * Reported as "roomip", or as "-1" when null.
     */
    private final String mRoomIp;

    /**
     * Sample lists are recreated by initDataContainers on each start, appended only by tasks on
     * the executor thread, and read by endCollect only after the executor has terminated; helpGC
     * then clears them in place without nulling them.
     */
    private List<Long> socketSuccList;
    private List<Long> socketLostList;
    private List<Long> socketList;
    private List<Long> availMemList;
    private List<Long> processMemList;
    private List<Long> totalCpuRateList;
    private List<Long> processCpuRateList;
    private List<Long> cpuTempList;
    private List<Long> gpuTempList;
    private List<Long> mGPUusageList;
    private List<Long> gateDelayList;
    private List<Long> mobileSignalList;
    private List<Long> signalList;
    private List<Long> wifiLinkSpeedList;
    /**
     * Battery level at start; endCollect treats -1 on either end as unknown and then reports -1 as
     * the drop.
     */
    private int startBatteryLevel;
    /**
     * Baseline counter from SystemInfo.getTraffic, set only when netflow > 0 and subtracted from
     * the end reading.
     */
    private long traffic;
    /**
     * Overwritten on every Wi-Fi run of MySignalTimer, so "wifi_rssi" is the last reading, not an
     * average; it stays 0 on a new instance if no Wi-Fi sample was taken.
     */
    private int mWifiRssi;
    /**
     * Holds the integer average of gateDelayList after endCollect; if that list is empty the field
     * keeps its earlier value, which is 0 on a new instance.
     */
    private int mGateDelay;
    /**
     * Set to -1 when Wi-Fi sampling starts and reported as "devices".
     */
    private int mDevices;
    /**
     * Read once at start, only when the wifi switch is on and the network is Wi-Fi, and reported
     * as "wifi_num".
     */
    private int mWifiNum;
    /**
     * Wall-clock milliseconds at start; endCollect turns (endTime - startTime) into whole seconds
     * for "time".
     */
    private long startTime;
    /**
     * Packet-counter snapshot taken as the last step of startCollect; endCollect diffs the end
     * snapshot against it.
     */
    private NetStatHelper.DevNetStat mPreNetStat;
    /**
     * Kept so endCollect can read the running maximum; nulled after reading and again by helpGC.
     */
    private MaxBatteryTemperatureGetter mMaxBatteryTemperatureGetter;

    /**
     * True from a successful startCollect until the last step of endCollect; it makes a second
     * start dispatch -3 and an end without a start dispatch -3.
     */
    private boolean mIsCollecting = false;
    /**
     * One worker thread, so the sampling tasks never run at the same time as each other and a slow
     * task delays the next ones.
     */
    private ScheduledExecutorService mScheduledExecutor = null;
    /**
     * Sentinel until startCollect obtains a real task; statSpeedTest and helpGC compare against
     * it, and helpGC restores it.
     */
    private SpeedTestStatTask mSpeedTestStatTask = SpeedTestStatTask.HAVE_NOT_STARTED;

    /**
     * FPS summary fields: startCollect resets them to -1 (and the dots to ""), so a session
     * without a saveGSDKFps call reports -1 for every FPS key.
     */
    private float mAvg;
    private int mMax;
    private int mMin;
    private int mTtimes;
    private int mHtimes;
    private int mLtimes;
    private int mCustimes;
    private int mNumOfLfps1;
    private int mNumOfLfps2;
    private int mNumOfLfps3;
    private String mFpsdots;

    /**
     * Static, so every GameCollector shares it: addCustomParams fills it, startCollect clears it,
     * and endCollect merges and then clears it. Because the merge comes after the FPS keys and
     * "tag" but before "etime", "time" and the later metrics, a custom "tag" replaces the scene
     * name, while a custom "time" is overwritten by the computed value.
     */
    private static HashMap<String, String> customMap_InGame = new HashMap<String, String>();

    /**
     * Only stores references; ControllerInfo.get runs here, so a negative errCode produced now
     * makes every later startCollect dispatch that code and return.
     */
    public GameCollector(Context context,
                         CCStrategyTemplate strategy,
                         DeviceInfoHelper deviceInfoHelper,
                         GemReportHelper gemReportHelper,
                         String sceneName,
                         String zoneId,
                         String roomIp) {
        mContext = context;
        mDeviceInfoHelper = deviceInfoHelper;
        mGemReportHelper = gemReportHelper;
        mControllerInfo = ControllerInfo.get(strategy);
        mSceneName = sceneName;
        mZoneId = zoneId;
        mRoomIp = roomIp;
    }

    /**
     * Exposes the resolved switches so callers can check which metrics this session collects.
     */
    public ControllerInfo getControllerInfo() {
        return mControllerInfo;
    }

    /**
     * Precondition checks run in order and each dispatches a code tagged "Start": -2 for a missing
     * context or report helper, -3 when already collecting, the ControllerInfo errCode when it is
     * negative, and 0 on success. After success the callback receives one synchronous message
     * before any sampling task is scheduled.
     */
    public void startCollect(final IMessageObserver resultCallback) {

        if (null == mContext || null == mGemReportHelper) {
            GPMLogger.dispatch(-2, "Start");
            GPMLogger.w("[GameCollector] startCollect: null == mContext || null == mGemReportHelper");
            return;
        }

        if (mIsCollecting) {
            GPMLogger.dispatch(-3, "Start");
            GPMLogger.w("[GameCollector] startCollect: mIsCollecting == true");
            return;
        }

        if (mControllerInfo.errCode < 0) {
            GPMLogger.dispatch(mControllerInfo.errCode, "Start");
            GPMLogger.w("[GameCollector] startCollect fail: errCode == " + mControllerInfo.errCode);
            return;
        }

        GPMLogger.dispatch(0, "Start");

        // Set before the executor and the tasks are created, so a second call arriving after this
        // point is rejected with -3.
        mIsCollecting = true;
        // -1 marks "no FPS reported"; these values reach the report unchanged unless saveGSDKFps
        // runs before endCollect.
        mAvg = -1.0f;
        mMax = -1;
        mMin = -1;
        mTtimes = -1;
        mHtimes = -1;
        mLtimes = -1;
        mCustimes = -1;
        mNumOfLfps1 = -1;
        mNumOfLfps2 = -1;
        mNumOfLfps3 = -1;
        mFpsdots = "";

        // Clearing here drops parameters added before the session started; only those added
        // between start and end are reported.
        if (customMap_InGame != null) {
            customMap_InGame.clear();
        }

        // A fresh executor per session, because endCollect shuts the previous one down; the thread
        // factory names its threads gem-scheduled-0, gem-scheduled-1 and so on.
        mScheduledExecutor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
            private AtomicInteger mSeq = new AtomicInteger(0);

            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "gem-scheduled-" + mSeq.getAndIncrement());
            }
        });

        // Taken before the lists exist and before any task is scheduled, so "time" covers the
        // entire sampling window.
        startTime = System.currentTimeMillis();
        // 0. 数据收集容器初始化
        initDataContainers();

        // 1. 初始化流量监控
        if (mControllerInfo.netflow > 0) {
            // Baseline only; without the netflow switch the field is left untouched and "netflow"
            // is reported as "-1".
            traffic = SystemInfo.getTraffic();
        }

        // 2. 获取GSDK数据
        final int fpsValue = mControllerInfo.fps;
        // Local copies of the GSDK settings used to build the single callback message below.
        final int errCode = mControllerInfo.errCode;
        final int fcntx0 = mControllerInfo.fcntx0;
        final int lfps1 = mControllerInfo.lfps1;
        final int lfps2 = mControllerInfo.lfps2;
        final int lfps3 = mControllerInfo.lfps3;
        final int fps_cycle = mControllerInfo.fps_cycle;
        final String errMsg = mControllerInfo.errMsg;

        // The message is errCode|errMsg followed by five fields. For example, with errCode 0,
        // errMsg "ok", fps 1, fcntx0 20, lfps 25/20/15 and fps_cycle 1000, the result is
        // "0|ok|20|25|20|15|1000"; when fps is 0 or negative the tail is "|0|0|0|0|0".
        StringBuilder sb = new StringBuilder();
        sb.append(errCode).append("|").append(errMsg);
        if (fpsValue > 0) {
            sb.append("|").append(fcntx0).append("|").append(lfps1).append("|").append(lfps2).append("|").append(lfps3).append("|").append(fps_cycle);
        } else {
            sb.append("|0|0|0|0|0");
        }

        // Runs on the caller's thread; resultCallback is dereferenced without a check, so it must
        // be non-null.
        resultCallback.onMessage(sb.toString());

        // 3. 启动Battery数据收集
        if (mControllerInfo.battery > 0) {
            // Start level for the battery-drop calculation in endCollect.
            startBatteryLevel = BatteryListener.getBatteryListenerLevel();
            mMaxBatteryTemperatureGetter = new MaxBatteryTemperatureGetter(mContext);
            // The first run is immediate, and later runs follow every mBatteryCycle milliseconds
            // at a fixed rate; each run only raises the stored maximum.
            mScheduledExecutor.scheduleAtFixedRate(mMaxBatteryTemperatureGetter, 0L, mControllerInfo.mBatteryCycle, TimeUnit.MILLISECONDS);
        }

        // 4. 延时测速任务
        long frequency = mControllerInfo.frequency;
        // The speed test needs both a positive frequency and the ping switch; otherwise
        // mSpeedTestStatTask stays at the sentinel and statSpeedTest reports -1 for every p* key.
        if (frequency > 0 && mControllerInfo.ping > 0) {
            String sIp = mControllerInfo.sip;
            int nPort = mControllerInfo.sport;
            String speedlist = mControllerInfo.speedlist;
            // speedlist holds ";"-separated entries of the form zone_host:port. For
            // "zoneA_hostA:8000;zoneB_hostB:8001" with mZoneId "zoneB", the test uses hostB and
            // port 8001; entries of another shape are skipped, a later matching entry replaces an
            // earlier one, and null, "useDefaultValue" or no match keeps sip and sport.
            if (null != speedlist && !speedlist.equals("useDefaultValue")) {
                String[] str1Array = speedlist.split(";");
                for (int i = 0; i < str1Array.length; i++) {
                    String[] str2Array = str1Array[i].split("_");
                    if (str2Array.length == 2) {
                        String zoneid = str2Array[0];
                        if (null != mZoneId && zoneid.equals(mZoneId)) {
                            String[] str3Array = str2Array[1].split(":");
                            if (str3Array.length == 2) {
                                sIp = str3Array[0];
                                // The port text must be a decimal integer, because
                                // Integer.parseInt throws NumberFormatException otherwise and
                                // nothing here catches it.
                                nPort = Integer.parseInt(str3Array[1]);
                                GPMLogger.d("[GEM] Use SpeedList ip:" + sIp + ",port:" + nPort);
                            }
                        }
                    }
                }
            }
            // The task is always stored, but it is scheduled only when isTaskValid accepts it;
            // statSpeedTest applies the same validity check when it reads results.
            mSpeedTestStatTask = SpeedTestManager.getUdpSpeedTestStatTask(sIp, nPort);
            if (SpeedTestStatTask.isTaskValid(mSpeedTestStatTask)) {
                mScheduledExecutor.scheduleAtFixedRate(mSpeedTestStatTask, 0L, frequency, TimeUnit.MILLISECONDS);
            }
        }

        // 5. CPU、内存数据收集
        long cpu_cycle = mControllerInfo.cpu_cycle;
        if (cpu_cycle > 0) {
            // MyCPUTimer samples both memory and CPU, so memory samples are taken only when
            // cpu_cycle is positive, even if only the mem switch is on.
            mScheduledExecutor.scheduleAtFixedRate(new MyCPUTimer(mControllerInfo), 0L, cpu_cycle, TimeUnit.MILLISECONDS);
        }

        // 6. WIFI信号数据收集 (网络状态 4 为 WIFI)
        int net = DevicesInfo.getNetworkState(mContext);
        // The network state is read once and also handed to MySignalTimer, so a network change
        // during the session does not switch the signal branch.
        if (mControllerInfo.wifi > 0 && net == 4) {
            mDevices = -1;
            mWifiNum = DevicesInfo.getWifiSignal(mContext);
            // Stays -1 when pingGateway throws, so a failed ping adds a -1 sample and "gate_delay"
            // then averages to -1.
            long pingGway = -1;
            try {
                pingGway = NetworkUtils.pingGateway(mContext);
            } catch (Exception e) {

            }

            // This is the only gateway-delay sample in the session, so the reported average is
            // this single value.
            if (gateDelayList != null) {
                gateDelayList.add(pingGway);
            }
        }

        // 7. 移动网络 WIFI 信号数据收集
        long signal_cycle = mControllerInfo.signal_cycle;
        if (signal_cycle > 0) {
            // Fixed delay instead of fixed rate: each run starts signal_cycle milliseconds after
            // the previous run finished.
            mScheduledExecutor.scheduleWithFixedDelay(new MySignalTimer(mControllerInfo, net), 0L, signal_cycle, TimeUnit.MILLISECONDS);
        }

        // 8. Cache current NetStat as prev NetStat
        mPreNetStat = NetStatHelper.getNetStat();
    }


    /**
     * Can be called any time between start and end; every call overwrites all fields, so the last
     * call before endCollect wins. In the report, total maps to "ftotal", severeTimes to "fheavy",
     * liteTimes to "flight" and definedTimes to "fcntx0", while dots feeds the fps_list upload.
     */
    public void saveGSDKFps(float avg,
                            int max,
                            int min,
                            int total,
                            int severeTimes,
                            int liteTimes,
                            int definedTimes,
                            int lowFps1,
                            int lowFps2,
                            int lowFps3,
                            String dots) {
        mAvg = avg;
        mMax = max;
        mMin = min;
        mTtimes = total;
        mHtimes = severeTimes;
        mLtimes = liteTimes;
        mCustimes = definedTimes;
        mNumOfLfps1 = lowFps1;
        mNumOfLfps2 = lowFps2;
        mNumOfLfps3 = lowFps3;
        mFpsdots = dots;
        GPMLogger.d("avg: " + mAvg);
        GPMLogger.d("max: " + mMax);
        GPMLogger.d("min: " + mMin);
        GPMLogger.d("total: " + mTtimes);
        GPMLogger.d("severeTimes: " + mHtimes);
        GPMLogger.d("liteTimes: " + mLtimes);
        GPMLogger.d("definedTimes: " + mCustimes);
        GPMLogger.d("lowFps1: " + mNumOfLfps1);
        GPMLogger.d("lowFps2: " + mNumOfLfps2);
        GPMLogger.d("lowFps3: " + mNumOfLfps3);
        GPMLogger.d("dots: " + mFpsdots);
    }

    /**
     * Writes the static Hardware.sGpuModel shared by the process; null or empty input keeps the
     * previous value, and endCollect reports it as "gpu_model".
     */
    public void saveGSDKGpuInfo(String sGpuModel) {
        if (!TextUtils.isEmpty(sGpuModel)) {
            Hardware.sGpuModel = sGpuModel;
        }
    }

    /**
     * Static and usable without an instance; entries land in the shared map, but anything added
     * before the next startCollect is cleared there, and HashMap.putAll throws
     * NullPointerException for a null map.
     */
    public static void addCustomParams(Map<String, String> params) {
        if (null != customMap_InGame) {
            customMap_InGame.putAll(params);
        }
    }

    /**
     * Mirrors the checks in startCollect with the tag "End": -2 for a missing context or helper
     * and -3 when no session is running. The report is built only after every sampling task has
     * stopped, and helpGC plus the flag reset at the end allow a new startCollect.
     */
    public void endCollect() {

        if (null == mContext || null == mGemReportHelper) {
            GPMLogger.dispatch(-2, "End");
            GPMLogger.w("[GameCollector] endCollect: null == mContext || null == mGemReportHelper");
            return;
        }

        if (!mIsCollecting) {
            GPMLogger.dispatch(-3, "End");
            GPMLogger.w("[GameCollector] endCollect: mIsCollecting == false");
            return;
        }

        GPMLogger.dispatch(0, "End");

        // 1. 停止 Scheduled 任务
        mScheduledExecutor.shutdownNow();
        try {
            // Blocks until any task that is still running returns; this ordering is what lets the
            // list reads below see complete lists with no concurrent appends. On interruption the
            // flag is restored and aggregation continues with whatever was collected.
            mScheduledExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        // 2. 计算网络报文数据
        final NetStatHelper.DevNetStat currNetStat = NetStatHelper.getNetStat();
        // Per-interface differences of packet, drop and error counts between the start and end
        // snapshots; the wlan_* fields feed the w* keys and the rmnet_* fields feed the m* keys.
        final NetStatHelper.DevNetStat netStatDiff = NetStatHelper.getNetStatDiff(currNetStat, mPreNetStat);

        // 3. 获取当前系统触发时间
        final long endTime = System.currentTimeMillis();

        // This memory sample count is the divisor for the memory averages below.
        // MyCPUTimer appends availMemList and processMemList together, and only when mem is on.
        final int netStatSamplesNum;
        if (processMemList != null) {
            netStatSamplesNum = processMemList.size();
        } else {
            netStatSamplesNum = 0;
        }

        // 4. 启动信息初始化
        final String sceneName = mSceneName;

        // A single flat map reported as "gsdk_report_1"; because put replaces existing keys, the
        // order of the steps below decides which value survives a key collision.
        final HashMap<String, String> mapModuleStat = new HashMap<String, String>();
        // A fixed version string sent with every summary.
        mapModuleStat.put("version", "8.3.9.2.3.3");
        mapModuleStat.put("zoneid", mZoneId);
        mapModuleStat.put("wsndpkt", String.valueOf(netStatDiff.wlan_snd_packets));
        mapModuleStat.put("wrcvpkt", String.valueOf(netStatDiff.wlan_rcv_packets));
        mapModuleStat.put("wsnddrop", String.valueOf(netStatDiff.wlan_snd_drops));
        mapModuleStat.put("wrcvdrop", String.valueOf(netStatDiff.wlan_rcv_drops));
        mapModuleStat.put("wsnderr", String.valueOf(netStatDiff.wlan_snd_errs));
        mapModuleStat.put("wrcverr", String.valueOf(netStatDiff.wlan_rcv_errs));

        mapModuleStat.put("msndpkt", String.valueOf(netStatDiff.rmnet_snd_packets));
        mapModuleStat.put("mrcvpkt", String.valueOf(netStatDiff.rmnet_rcv_packets));
        mapModuleStat.put("msnddrop", String.valueOf(netStatDiff.rmnet_snd_drops));
        mapModuleStat.put("mrcvdrop", String.valueOf(netStatDiff.rmnet_rcv_drops));
        mapModuleStat.put("msnderr", String.valueOf(netStatDiff.rmnet_snd_errs));
        mapModuleStat.put("mrcverr", String.valueOf(netStatDiff.rmnet_rcv_errs));

        // These are -1 when saveGSDKFps was not called during the session; the "fcntx0" key
        // carries definedTimes.
        mapModuleStat.put("fmin", String.valueOf(mMin));
        mapModuleStat.put("fmax", String.valueOf(mMax));
        mapModuleStat.put("favg", String.valueOf(mAvg));
        mapModuleStat.put("fheavy", String.valueOf(mHtimes));
        mapModuleStat.put("flight", String.valueOf(mLtimes));
        mapModuleStat.put("ftotal", String.valueOf(mTtimes));
        mapModuleStat.put("fcntx0", String.valueOf(mCustimes));
        mapModuleStat.put("lfps1", String.valueOf(mNumOfLfps1));
        mapModuleStat.put("lfps2", String.valueOf(mNumOfLfps2));
        mapModuleStat.put("lfps3", String.valueOf(mNumOfLfps3));

        mapModuleStat.put("tag", sceneName);

        // Merged, then cleared, so the next session starts with an empty custom map even if
        // startCollect were skipped.
        if (customMap_InGame != null) {
            mapModuleStat.putAll(customMap_InGame);
            customMap_InGame.clear();
        }

        // Integer seconds with truncation. For example, startTime 10,000 ms and endTime 75,500 ms
        // give "etime" 75 and "time" 65.
        final String strEtime = String.valueOf(endTime / 1000);
        final String strTime = String.valueOf((endTime - startTime) / 1000);

        mapModuleStat.put("etime", strEtime);
        mapModuleStat.put("time", strTime);

        // 5. 测速数据计算
        statSpeedTest(mControllerInfo, mapModuleStat);

        // Memory keys are computed only with the mem switch; otherwise all five are "-1".
        if (mControllerInfo.mem > 0) {
            // The maximum starts at -1, so any non-negative sample replaces it, and an empty list
            // leaves -1.
            long maxProcessMem = -1;
            long minProcessMem = -1;
            long endProcessMem = -1;
            double totalProcessMem = 0;
            double totalAvailMem = 0;
            if (processMemList != null) {
                for (Long processMem : processMemList) {
                    if (processMem > maxProcessMem) {
                        maxProcessMem = processMem;
                    }
                }

                // "start_mem" is the first sample and "end_mem" the last; both stay -1 when no
                // sample was taken.
                if (processMemList.size() >= 1) {
                    minProcessMem = processMemList.get(0);
                    endProcessMem = processMemList.get(processMemList.size() - 1);
                }

                for (int i = 0; i < processMemList.size(); i++) {
                    totalProcessMem += processMemList.get(i);
                }
            }

            if (availMemList != null) {
                for (int i = 0; i < availMemList.size(); i++) {
                    totalAvailMem += availMemList.get(i);
                }
            }

            long avgProcessMem = 0;
            long avgAvailMem = 0;
            // Both sums share the divisor because MyCPUTimer appends the two memory lists
            // together. For samples 100, 110 and 121 the total is 331, and 331/3 = 110.33 rounds
            // to 110; with no samples both averages stay 0.
            if (netStatSamplesNum != 0) {
                avgProcessMem = Math.round(totalProcessMem / netStatSamplesNum);
                avgAvailMem = Math.round(totalAvailMem / netStatSamplesNum);
            }

            mapModuleStat.put("mem", String.valueOf(avgProcessMem));
            mapModuleStat.put("availmem", String.valueOf(avgAvailMem));

            mapModuleStat.put("max_mem", String.valueOf(maxProcessMem));
            mapModuleStat.put("start_mem", String.valueOf(minProcessMem));
            mapModuleStat.put("end_mem", String.valueOf(endProcessMem));
        } else {
            mapModuleStat.put("mem", "-1");
            mapModuleStat.put("availmem", "-1");
            mapModuleStat.put("max_mem", "-1");

            mapModuleStat.put("start_mem", "-1");
            mapModuleStat.put("end_mem", "-1");
        }

        // 7. CPU 数据计算
        if (mControllerInfo.cpu > 0) {
            // Each average divides by its own list's size and rounds, and stays 0 when that list
            // is empty or null.
            double totalProcessCpu = 0;
            double totalCpu = 0;
            if (processCpuRateList != null) {
                for (int i = 0; i < processCpuRateList.size(); i++) {
                    totalProcessCpu += processCpuRateList.get(i);
                }
            }

            if (totalCpuRateList != null) {
                for (int i = 0; i < totalCpuRateList.size(); i++) {
                    totalCpu += totalCpuRateList.get(i);
                }
            }

            long avgProcessCpu = 0;
            long avgTotalCpu = 0;
            if (processCpuRateList != null && processCpuRateList.size() != 0) {
                avgProcessCpu = Math.round(totalProcessCpu / processCpuRateList.size());
            }
            if (totalCpuRateList != null && totalCpuRateList.size() != 0) {
                avgTotalCpu = Math.round(totalCpu / totalCpuRateList.size());
            }

            // Max and average are -1 without samples; the average uses long division and
            // truncates, so 40, 41, 42 and 44 sum to 167 and give 41.
            long temperatureMax = -1;
            long temperatureAvg = -1;
            long sum = 0;
            if (cpuTempList != null && cpuTempList.size() != 0) {
                temperatureMax = cpuTempList.get(0);
                for (Long cpuTemperature : cpuTempList) {
                    if (cpuTemperature > temperatureMax) {
                        temperatureMax = cpuTemperature;
                    }
                    sum += cpuTemperature;
                }

                temperatureAvg = sum / cpuTempList.size();
            }

            long gpuTemperatureMax = -1;
            long gpuTemperatureAvg = -1;
            sum = 0;
            if (gpuTempList != null && gpuTempList.size() != 0) {
                gpuTemperatureMax = gpuTempList.get(0);
                for (Long gpuTemperature : gpuTempList) {
                    if (gpuTemperature > gpuTemperatureMax) {
                        gpuTemperatureMax = gpuTemperature;
                    }
                    sum += gpuTemperature;
                }

                gpuTemperatureAvg = sum / gpuTempList.size();
            }

            // Same truncating average for GPU usage, -1 when the list is empty.
            long gpuUsageAvg = -1;
            sum = 0;
            if (mGPUusageList != null && mGPUusageList.size() != 0) {
                for (Long gpuUsage : mGPUusageList) {
                    sum += gpuUsage;
                }

                gpuUsageAvg = sum / mGPUusageList.size();
            }

            // correctCpuValue keeps the two CPU averages inside 0..10000 before they are reported.
            mapModuleStat.put("cpu", String.valueOf(correctCpuValue(avgProcessCpu)));
            mapModuleStat.put("totcpu", String.valueOf(correctCpuValue(avgTotalCpu)));
            mapModuleStat.put("cpu_temp_max", String.valueOf(temperatureMax));
            mapModuleStat.put("cpu_temp_avg", String.valueOf(temperatureAvg));
            mapModuleStat.put("gpu_temp_max", String.valueOf(gpuTemperatureMax));
            mapModuleStat.put("gpu_temp_avg", String.valueOf(gpuTemperatureAvg));
            mapModuleStat.put("gpu", String.valueOf(gpuUsageAvg));
        } else {
            mapModuleStat.put("cpu", "-1");
            mapModuleStat.put("totcpu", "-1");
            mapModuleStat.put("cpu_temp_max", "-1");
            mapModuleStat.put("cpu_temp_avg", "-1");
            mapModuleStat.put("gpu_temp_max", "-1");
            mapModuleStat.put("gpu_temp_avg", "-1");
            mapModuleStat.put("gpu", "-1");
        }

        // 8. 电池数据计算
        if (mControllerInfo.battery > 0) {
            // The drop is start minus end, so it is positive while the battery drains: 80 at start
            // and 72 at end give 8. Either level being -1 reports -1.
            int endBatteryLevel = BatteryListener.getBatteryListenerLevel();
            int batteryLevelDis;
            if (startBatteryLevel != -1 && endBatteryLevel != -1) {
                batteryLevelDis = startBatteryLevel - endBatteryLevel;
            } else {
                batteryLevelDis = -1;
            }

            mapModuleStat.put("battery", String.valueOf(batteryLevelDis));
            mapModuleStat.put("start_battery", String.valueOf(startBatteryLevel));
            mapModuleStat.put("end_battery", String.valueOf(endBatteryLevel));

            // Current temperature and status read now at the end, separate from the sampled
            // maximum.
            mapModuleStat.put("bt", String.valueOf(SystemInfo.getBatteryTemperature(mContext)));
            mapModuleStat.put("bs", String.valueOf(BatteryListener.getBatteryListenerStatus()));

            // The maximum comes from the sampler; the reference is dropped right after reading.
            if (mMaxBatteryTemperatureGetter != null) {
                mapModuleStat.put("max_battery_temp", String.valueOf(mMaxBatteryTemperatureGetter.mMaxBatteryTemperature.get()));
                mMaxBatteryTemperatureGetter = null;
            } else {
                mapModuleStat.put("max_battery_temp", "-1");
            }

        } else {
            mapModuleStat.put("battery", "-1");
            mapModuleStat.put("start_battery", "-1");
            mapModuleStat.put("end_battery", "-1");

            mapModuleStat.put("bt", "-1");
            mapModuleStat.put("bs", "-1");

            mapModuleStat.put("max_battery_temp", "-1");
        }

        // 9. 流量数据计算
        if (mControllerInfo.netflow > 0) {
            // The counter difference is divided by 1024 with truncation, so a difference of 3,000
            // reports "2".
            long trafficValues = SystemInfo.getTraffic() - traffic;
            long netFlow = trafficValues / 1024;
            String file = String.valueOf(netFlow);
            mapModuleStat.put("netflow", file);
        } else {
            mapModuleStat.put("netflow", "-1");
        }

        // 10. WIFI Signal
        if (mControllerInfo.wifi > 0) {
            // The sum is an int, and += narrows each long sample. A single -1 sample from a failed
            // gateway ping gives -1.
            if (gateDelayList != null && gateDelayList.size() != 0) {
                int gdSum = 0;
                for (int i = 0; i < gateDelayList.size(); i++) {
                    gdSum += gateDelayList.get(i);
                }
                mGateDelay = gdSum / gateDelayList.size();
            }
            // These keys are reported whenever the wifi switch is on, even if the session started
            // on another network; mDevices and mWifiNum then keep their earlier values.
            mapModuleStat.put("devices", String.valueOf(mDevices));
            mapModuleStat.put("wifi_num", String.valueOf(mWifiNum));
            mapModuleStat.put("wifi_rssi", String.valueOf(mWifiRssi));
            // Average link speed over the MySignalTimer samples, truncated; "-1" when none were
            // taken.
            if (wifiLinkSpeedList != null && wifiLinkSpeedList.size() != 0) {
                long linkSpeed = 0;
                for (int i = 0; i < wifiLinkSpeedList.size(); i++) {
                    linkSpeed += wifiLinkSpeedList.get(i);
                }
                mapModuleStat.put("wifi_speed", String.valueOf(linkSpeed / wifiLinkSpeedList.size()));
            } else {
                mapModuleStat.put("wifi_speed", "-1");
            }
            mapModuleStat.put("gate_delay", String.valueOf(mGateDelay));
        } else {
            mapModuleStat.put("devices", "-1");
            mapModuleStat.put("wifi_num", "-1");
            mapModuleStat.put("wifi_rssi", "-1");
            mapModuleStat.put("wifi_speed", "-1");
            mapModuleStat.put("gate_delay", "-1");
        }

        // Reported regardless of the wifi switch; samples exist only when the session started off
        // Wi-Fi with a connected network and signal_cycle was positive.
        if (mobileSignalList != null && mobileSignalList.size() != 0) {
            int ms = 0;
            for (int i = 0; i < mobileSignalList.size(); i++) {
                ms += mobileSignalList.get(i);
            }
            mapModuleStat.put("signal_level", String.valueOf(ms / mobileSignalList.size()));
        } else {
            mapModuleStat.put("signal_level", "-1");
        }

        // 12. 网络类型
        String xg = DevicesInfo.getNetworkName(mContext);
        // Network type read at the end of the session, not at the start.
        mapModuleStat.put("xg", xg);

        // 13. room ip
        if (mRoomIp != null) {
            mapModuleStat.put("roomip", mRoomIp);
        } else {
            mapModuleStat.put("roomip", "-1");
        }

        // 14. speed ip
        mapModuleStat.put("speedip", mControllerInfo.sip);

        // 15. 硬件信息
        mapModuleStat.put("gpu_model", Hardware.sGpuModel);
        // Hardware values are static strings shared process-wide and are put as they are.
        mapModuleStat.put("cpu_model", Hardware.sCpuModel);
        mapModuleStat.put("cpu_core", Hardware.sCpuCoreNum);
        mapModuleStat.put("cpu_freq", Hardware.sMaxCpuFreq);
        mapModuleStat.put("gpu_renderer", Hardware.sGpuRenderer);
        mapModuleStat.put("gpu_version", Hardware.sGPuVersion);
        mapModuleStat.put("gpu_vendor", Hardware.sGpuVendor);
        mapModuleStat.put("manufacturer", Build.MANUFACTURER);
        // Brand and model prefer the helper's values and fall back to android.os.Build when the
        // helper is null.
        mapModuleStat.put("brand", mDeviceInfoHelper != null ? mDeviceInfoHelper.mBrand : Build.BRAND);
        mapModuleStat.put("model", mDeviceInfoHelper != null ? mDeviceInfoHelper.mModel : Build.MODEL);
        mapModuleStat.put("resolution", Hardware.sScreenResolution);

        // Free storage is read now, while total storage comes from the cached Hardware field.
        long freeStorage = SystemInfo.getFreeExternalStorage(mContext);
        mapModuleStat.put("total_storage", Hardware.sTotalStorage);
        mapModuleStat.put("free_storage", String.valueOf(freeStorage));
        mapModuleStat.put("totalmem", Hardware.sTotalMem);
        // The local DNS servers as a single string from NetworkUtils.
        mapModuleStat.put("ldns", NetworkUtils.getLocalDnsServers(mContext));

        // 16. 数据上报
        reportEvent("gsdk_report_1", mapModuleStat);

        // 17. 上报gsdk_report_eventList表
        reportGsdkList(mControllerInfo, sceneName, strTime, strEtime);

        // 18. 辅助GC
        helpGC();

        // 19. 标记没有收集
        mIsCollecting = false;
    }

    /**
     * New lists on every start, so no samples carry over between sessions; it must run before any
     * task is scheduled, because the memory lists are appended without null checks.
     */
    private void initDataContainers() {
        socketSuccList = new ArrayList<Long>();
        socketLostList = new ArrayList<Long>();
        socketList = new ArrayList<Long>();
        availMemList = new ArrayList<Long>();
        processMemList = new ArrayList<Long>();
        totalCpuRateList = new ArrayList<Long>();
        processCpuRateList = new ArrayList<Long>();
        cpuTempList = new ArrayList<Long>();
        gpuTempList = new ArrayList<Long>();
        mGPUusageList = new ArrayList<Long>();
        gateDelayList = new ArrayList<Long>();
        mobileSignalList = new ArrayList<Long>();
        signalList = new ArrayList<Long>();
        wifiLinkSpeedList = new ArrayList<Long>();
    }

    /**
     * Builds the p* keys from the stored speed-test task. heavy counts adjacent samples that rise
     * by 100 or more, and cntx00 counts samples above the pcntx00 threshold. For [50, 160, 170,
     * 300] with threshold 150, the rises of 110 and 130 give heavy 2, and 160, 170 and 300 give
     * cntx00 3.
     */
    private void statSpeedTest(final ControllerInfo controllerInfo, final HashMap<String, String> mapModuleStat) {
        if (controllerInfo.ping > 0 && SpeedTestStatTask.isTaskValid(mSpeedTestStatTask)) {
            // 1. 计算 pcntx00 pheavy
            long heavy = 0;
            long cntx00 = 0;

            List<Short> speedTestResultList = mSpeedTestStatTask.getSpeedTestResultList();
            // The loop stops one element early so that i + 1 stays in range; the last sample's
            // threshold check is done separately after it. Short operands are promoted to int
            // before the subtraction.
            for (int i = 0; i < speedTestResultList.size() - 1; i++) {
                if (speedTestResultList.get(i + 1) - speedTestResultList.get(i) >= 100) {
                    heavy++;
                }
                if (speedTestResultList.get(i) > controllerInfo.pcntx00) {
                    cntx00++;
                }
            }

            if (speedTestResultList.size() > 0 && speedTestResultList.get(speedTestResultList.size() - 1) > controllerInfo.pcntx00) {
                cntx00++;
            }

            // 2. 更新 mapModuleStat
            if (speedTestResultList.isEmpty()) {
                mapModuleStat.put("pmin", "-1");
                mapModuleStat.put("pmax", "-1");
            } else {
                // With an empty list, min and max would throw, which is why that case reports -1
                // instead.
                mapModuleStat.put("pmin", String.valueOf(Collections.min(speedTestResultList)));
                mapModuleStat.put("pmax", String.valueOf(Collections.max(speedTestResultList)));
            }

            mapModuleStat.put("pavg", String.valueOf(mSpeedTestStatTask.getCurAvgDelay()));
            mapModuleStat.put("pheavy", String.valueOf(heavy));
            // Lost means result entries that have no matching entry in the delay list, computed as
            // the difference of the two sizes.
            mapModuleStat.put("plost", String.valueOf(mSpeedTestStatTask.getSpeedTestResultList().size() - mSpeedTestStatTask.getDelayList().size()));
            mapModuleStat.put("ptotal", String.valueOf(mSpeedTestStatTask.getSpeedTestResultList().size()));
            mapModuleStat.put("pcntx00", String.valueOf(cntx00));
        } else {
            mapModuleStat.put("pmin", "-1");
            mapModuleStat.put("pmax", "-1");
            mapModuleStat.put("pavg", "-1");
            mapModuleStat.put("pheavy", "-1");
            mapModuleStat.put("plost", "-1");
            mapModuleStat.put("ptotal", "-1");
            mapModuleStat.put("pcntx00", "-1");
        }
    }

    /**
     * Every event, summary or list, goes through this single call to the report helper.
     */
    private void reportEvent(String event, Map<String, String> params) {
        mGemReportHelper.reportEvent(event, params);
    }

    /**
     * Sends one event per enabled list when its switch equals 2, each with tag, time, etime,
     * listname and chunked list keys, and with xg for every list except fps. The whole method is
     * inside a try, so an exception stops the remaining uploads, while endCollect still runs
     * helpGC.
     */
    private void reportGsdkList(final ControllerInfo controllerInfo,
                                final String sceneName,
                                final String strTime,
                                final String strEtime) {
        try {
            final String event = "gsdk_report_eventList";

            if (controllerInfo.cpu == 2) {
                // CPU使用率
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("tag", sceneName);
                params.put("time", strTime);
                params.put("etime", strEtime);

                // Chunking: each value is added with a trailing comma, and when the current chunk
                // length plus the next value's digits exceeds 1024, the chunk is stored as
                // "list"+i and a new chunk starts with that value. A 1,022-character chunk still
                // accepts "57", because 1024 is not over the limit, so a chunk can reach 1,025
                // characters.
                String dots = "";
                int i = 0;
                if (processCpuRateList != null && processCpuRateList.size() != 0) {
                    for (Long CPUvalue : processCpuRateList) {
                        String curVal = String.valueOf(CPUvalue);
                        if (dots.length() + curVal.length() > 1024) {
                            params.put("list" + i, dots);
                            dots = String.valueOf(CPUvalue) + ",";
                            i++;
                        } else {
                            dots = dots + String.valueOf(CPUvalue) + ",";
                        }

                        // Once list45 has been stored, i becomes 46 and the loop stops; the
                        // pending chunk is not stored because i <= 45 fails, so at most
                        // list0..list45 are sent and later values are dropped.
                        if (i > 45) {
                            break;
                        }
                    }
                    if (dots.length() > 0 && i <= 45) {
                        params.put("list" + i, dots);
                    }
                } else {
                    // An empty sample list is sent under the bare key "list" with an empty value.
                    params.put("list", "");
                }
                params.put("listname", "cpu_list");
                params.put("xg", DevicesInfo.getNetworkName(mContext));

                reportEvent(event, params);

                // CPU 温度
                HashMap<String, String> params2 = new HashMap<String, String>();
                params2.put("tag", sceneName);
                params2.put("time", strTime);
                params2.put("etime", strEtime);
                // dots and i are reset so the CPU temperature upload restarts chunk numbering at
                // list0.
                dots = "";
                i = 0;
                if (cpuTempList != null && cpuTempList.size() != 0) {
                    for (Long CPUTEMPvalue : cpuTempList) {
                        String curVal = String.valueOf(CPUTEMPvalue);
                        if (dots.length() + curVal.length() > 1024) {
                            params2.put("list" + i, dots);
                            dots = String.valueOf(CPUTEMPvalue) + ",";
                            i++;
                        } else {
                            dots = dots + String.valueOf(CPUTEMPvalue) + ",";
                        }

                        if (i > 45) {
                            break;
                        }
                    }
                    if (dots.length() > 0 && i <= 45) {
                        params2.put("list" + i, dots);
                    }
                } else {
                    params2.put("list", "");
                }
                params2.put("listname", "cpu_temp_list");
                params2.put("xg", DevicesInfo.getNetworkName(mContext));    // 网络类型

                reportEvent(event, params2);

                // GPU 温度
                HashMap<String, String> params5 = new HashMap<String, String>();
                params5.put("tag", sceneName);
                params5.put("time", strTime);
                params5.put("etime", strEtime);
                // Same chunking, now over the GPU temperature samples.
                dots = "";
                i = 0;
                if (gpuTempList != null && gpuTempList.size() != 0) {
                    for (Long GPUTEMPvalue : gpuTempList) {
                        String curVal = String.valueOf(GPUTEMPvalue);
                        if (dots.length() + curVal.length() > 1024) {
                            params5.put("list" + i, dots);
                            dots = String.valueOf(GPUTEMPvalue) + ",";
                            i++;
                        } else {
                            dots = dots + String.valueOf(GPUTEMPvalue) + ",";
                        }

                        if (i > 45) {
                            break;
                        }
                    }
                    if (dots.length() > 0 && i <= 45) {
                        params5.put("list" + i, dots);
                    }
                } else {
                    params5.put("list", "");
                }
                params5.put("listname", "gpu_temp_list");
                params5.put("xg", DevicesInfo.getNetworkName(mContext));    // 网络类型

                reportEvent(event, params5);

                // GPU 使用
                HashMap<String, String> params6 = new HashMap<String, String>();
                params6.put("tag", sceneName);
                params6.put("time", strTime);
                params6.put("etime", strEtime);
                dots = "";
                // Same chunking for GPU usage samples, still under the cpu == 2 switch.
                i = 0;
                if (mGPUusageList != null && mGPUusageList.size() != 0) {
                    for (Long GPUUSAGEvalue : mGPUusageList) {
                        String curVal = String.valueOf(GPUUSAGEvalue);
                        if (dots.length() + curVal.length() > 1024) {
                            params6.put("list" + i, dots);
                            dots = String.valueOf(GPUUSAGEvalue) + ",";
                            i++;
                        } else {
                            dots = dots + String.valueOf(GPUUSAGEvalue) + ",";
                        }

                        if (i > 45) {
                            break;
                        }
                    }
                    if (dots.length() > 0 && i <= 45) {
                        params6.put("list" + i, dots);
                    }
                } else {
                    params6.put("list", "");
                }
                params6.put("listname", "gpu_usage_list");
                params6.put("xg", DevicesInfo.getNetworkName(mContext));    // 网络类型

                reportEvent(event, params6);
            }

            // Only process memory is uploaded; available memory is not sent as a list.
            if (controllerInfo.mem == 2) {
                // 内存使用率
                HashMap<String, String> params3 = new HashMap<String, String>();
                params3.put("tag", sceneName);
                params3.put("time", strTime);
                params3.put("etime", strEtime);
                String dots = "";
                int i = 0;
                if (processMemList != null && processMemList.size() != 0) {
                    for (Long value : processMemList) {
                        String curVal = String.valueOf(value);
                        if (dots.length() + curVal.length() > 1024) {
                            params3.put("list" + i, dots);
                            dots = String.valueOf(value) + ",";
                            i++;
                        } else {
                            dots = dots + String.valueOf(value) + ",";
                        }
                        if (i > 45) {
                            break;
                        }
                    }
                    if (dots.length() > 0 && i <= 45) {
                        params3.put("list" + i, dots);
                    }
                } else {
                    params3.put("list", "");
                }
                params3.put("listname", "mem_list");
                params3.put("xg", DevicesInfo.getNetworkName(mContext));    // 网络类型

                reportEvent(event, params3);
            }

            // The FPS list comes from the dots string given to saveGSDKFps and is sent without an
            // xg key.
            if (controllerInfo.fps == 2) {
                // Fps数据
                HashMap<String, String> params4 = new HashMap<String, String>();
                params4.put("tag", sceneName);
                params4.put("time", strTime);
                params4.put("etime", strEtime);

                String[] fpsArr = null;
                StringBuilder dots = new StringBuilder();
                if (mFpsdots != null) {
                    // A dots string is split only when it contains a comma, so a single value
                    // without a comma is sent as an empty "list". Because String.split drops
                    // trailing empty strings, "60,59,58," yields three values.
                    if (mFpsdots.contains(",")) {
                        fpsArr = mFpsdots.split(",");
                    }
                }

                int i = 0;
                if (fpsArr != null && fpsArr.length != 0) {
                    for (String value : fpsArr) {
                        // Same size rule as the other lists, implemented with a StringBuilder.
                        if (dots.length() + value.length() > 1024) {
                            params4.put("list" + i, dots.toString());
                            String tmp = value + "," ;
                            dots = new StringBuilder(tmp);
                            i++;
                        } else {
                            dots.append(value);
                            dots.append(",");
                        }
                        if (i > 45) {
                            break;
                        }
                    }
                    if (dots.length() > 0 && i <= 45) {
                        params4.put("list" + i, dots.toString());
                    }
                } else {
                    // The builder is still empty here, so this sends "list" as "".
                    params4.put("list", dots.toString());
                }

                params4.put("listname", "fps_list");

                reportEvent(event, params4);
            }

            // This switch also uploads signalList and wifiLinkSpeedList, not only the UDP delays.
            if (controllerInfo.ping == 2) {
                // UDP 延时
                HashMap<String, String> params5 = new HashMap<String, String>();
                params5.put("tag", sceneName);
                params5.put("time", strTime);
                params5.put("etime", strEtime);
                String dots = "";
                int i = 0;
                // Reads the stored task's full result list, the same list that statSpeedTest
                // reads.
                List<Short> delayList = mSpeedTestStatTask.getSpeedTestResultList();
                if (delayList != null && delayList.size() != 0) {
                    for (short value : delayList) {
                        String curVal = String.valueOf(value);
                        if (dots.length() + curVal.length() > 1024) {
                            params5.put("list" + i, dots);
                            dots = String.valueOf(value) + ",";
                            i++;
                        } else {
                            dots = dots + String.valueOf(value) + ",";
                        }

                        if (i > 45) {
                            break;
                        }
                    }
                    if (dots.length() > 0 && i <= 45) {
                        params5.put("list" + i, dots);
                    }
                } else {
                    params5.put("list", "");
                }
                params5.put("listname", "udp_list");
                params5.put("xg", DevicesInfo.getNetworkName(mContext));    // 网络类型

                reportEvent(event, params5);

                // 信号强度
                HashMap<String, String> params6 = new HashMap<String, String>();
                params6.put("tag", sceneName);
                params6.put("time", strTime);
                params6.put("etime", strEtime);
                // The signal list can hold Wi-Fi RSSI values or mobile signal levels, depending on
                // the network state at start.
                dots = "";
                i = 0;
                if (signalList != null && signalList.size() != 0) {
                    for (Long value : signalList) {
                        String curVal = String.valueOf(value);
                        if (dots.length() + curVal.length() > 1024) {
                            params6.put("list" + i, dots);
                            dots = String.valueOf(value) + ",";
                            i++;
                        } else {
                            dots = dots + String.valueOf(value) + ",";
                        }

                        if (i > 45) {
                            break;
                        }
                    }
                    if (dots.length() > 0 && i <= 45) {
                        params6.put("list" + i, dots);
                    }
                } else {
                    params6.put("list", "");
                }
                params6.put("listname", "signal_list");
                params6.put("xg", DevicesInfo.getNetworkName(mContext));    // 网络类型

                reportEvent(event, params6);

                // 链路速率
                HashMap<String, String> params7 = new HashMap<String, String>();
                params7.put("tag", sceneName);
                params7.put("time", strTime);
                params7.put("etime", strEtime);
                dots = "";
                // The link-speed list is filled only by Wi-Fi runs of MySignalTimer.
                i = 0;
                if (wifiLinkSpeedList != null && wifiLinkSpeedList.size() != 0) {
                    for (Long value : wifiLinkSpeedList) {
                        String curVal = String.valueOf(value);
                        if (dots.length() + curVal.length() > 1024) {
                            params7.put("list" + i, dots);
                            dots = String.valueOf(value) + ",";
                            i++;
                        } else {
                            dots = dots + String.valueOf(value) + ",";
                        }

                        if (i > 45) {
                            break;
                        }
                    }
                    if (dots.length() > 0 && i <= 45) {
                        params7.put("list" + i, dots);
                    }
                } else {
                    params7.put("list", "");
                }
                params7.put("listname", "link_speed_list");
                params7.put("xg", DevicesInfo.getNetworkName(mContext));    // 网络类型

                reportEvent(event, params7);
            }
        } catch (Exception e) {
            // Failures are only logged; the summary event has already been sent at this point.
            GPMLogger.e("reportGsdkList error:" + e.getMessage());
        }
    }

    /**
     * Resets per-session state after reporting; shutting down the already terminated executor has
     * no effect, and the null reference ensures startCollect builds a new one. The lists are
     * cleared in place rather than nulled.
     */
    private void helpGC() {
        if (mScheduledExecutor != null) {
            mScheduledExecutor.shutdownNow();
            mScheduledExecutor = null;
        }

        if (mMaxBatteryTemperatureGetter != null) {
            mMaxBatteryTemperatureGetter = null;
        }

        // Restoring the sentinel makes statSpeedTest report -1 unless the next startCollect
        // obtains a new valid task.
        if (SpeedTestStatTask.HAVE_NOT_STARTED != mSpeedTestStatTask) {
            mSpeedTestStatTask = SpeedTestStatTask.HAVE_NOT_STARTED;
        }

        if (socketSuccList != null) {
            socketSuccList.clear();
        }

        if (socketLostList != null) {
            socketLostList.clear();
        }

        if (socketList != null) {
            socketList.clear();
        }

        if (availMemList != null) {
            availMemList.clear();
        }

        if (processMemList != null) {
            processMemList.clear();
        }

        if (totalCpuRateList != null) {
            totalCpuRateList.clear();
        }

        if (processCpuRateList != null) {
            processCpuRateList.clear();
        }

        if (cpuTempList != null) {
            cpuTempList.clear();
        }

        if (gpuTempList != null) {
            gpuTempList.clear();
        }

        if (null != mGPUusageList) {
            mGPUusageList.clear();
        }

        if (gateDelayList != null) {
            gateDelayList.clear();
        }

        if (mobileSignalList != null) {
            mobileSignalList.clear();
        }

        if (signalList != null) {
            signalList.clear();
        }

        if (wifiLinkSpeedList != null) {
            wifiLinkSpeedList.clear();
        }
    }

    /**
     * Clamps a CPU average into 0..10000: -5 becomes 0, 12345 becomes 10000, and 4321 is
     * unchanged.
     */
    private int correctCpuValue(long value) {
        return (value < 0) ? 0 : ((value > 10000) ? 10000 : (int) value);
    }

    /**
     * An inner class so each run can write the outer lists and mWifiRssi; the branch is fixed by
     * the network state captured at start.
     */
    private class MySignalTimer implements Runnable {
        private int wifi;
        private int state;

        public MySignalTimer(ControllerInfo controllerInfo, int state) {
            wifi = controllerInfo.wifi;
            this.state = state;
        }

        @Override
        public void run() {
            // 网络状态 4 为 WIFI
            if (wifi > 0 && state == 4) {
                // On Wi-Fi, each run stores the latest RSSI and appends it to signalList; link
                // speed goes to its own list.
                mWifiRssi = DevicesInfo.getWifiRssi(mContext);
                if (signalList != null) {
                    signalList.add((long) mWifiRssi);
                }
                if (wifiLinkSpeedList != null) {
                    long linkSpeed = DevicesInfo.getWifiLinkSpeed(mContext);
                    wifiLinkSpeedList.add(linkSpeed);
                }
            } else if (DevicesInfo.isNetworkConnected(mContext) && state != 4) {
                // Off Wi-Fi and connected, each run appends the same level to both
                // mobileSignalList and signalList; a disconnected network adds nothing to either.
                long signal = DevicesInfo.getSignalLevel();
                if (mobileSignalList != null) {
                    mobileSignalList.add(signal);
                }

                if (signalList != null) {
                    signalList.add(signal);
                }
            }
        }
    }

    /**
     * A static nested class, so it needs its own context; the maximum starts at Float.MIN_VALUE,
     * the smallest positive float, which is the value endCollect reports if no run has happened.
     */
    private static class MaxBatteryTemperatureGetter implements Runnable {
        private static final int MAX_RETRY_TIMES = 10;
        private AtomicFloat mMaxBatteryTemperature;
        private Context mContext;

        public MaxBatteryTemperatureGetter(Context context) {
            mMaxBatteryTemperature = new AtomicFloat(Float.MIN_VALUE);
            mContext = context;
        }

        @Override
        public void run() {
            // Takes one reading and computes the larger of it and the stored value; the
            // compare-and-set is tried up to 10 times with the same pair and stops at the first
            // success.
            float oldValue = mMaxBatteryTemperature.get();
            float newValue = SystemInfo.getBatteryTemperature(mContext);
            float maxValue = Math.max(newValue, oldValue);

            for (int i = 0; i < MAX_RETRY_TIMES && !mMaxBatteryTemperature.compareAndSet(oldValue, maxValue); i++) {
                ;
            }
        }
    }

    /**
     * Each run with mem on appends one entry to both memory lists, keeping their sizes equal as
     * endCollect's divisor needs; with cpu on it appends one entry to each of the five CPU/GPU
     * lists.
     */
    private class MyCPUTimer implements Runnable {
        private int mem;
        private int cpu;

        public MyCPUTimer(ControllerInfo controllerInfo) {
            mem = controllerInfo.mem;
            cpu = controllerInfo.cpu;
        }

        @Override
        public void run() {
            if (mem > 0) {
                // No null check is needed here because initDataContainers runs before this task is
                // scheduled and helpGC only clears the lists.
                availMemList.add(SystemInfo.getAvailableMemory(mContext));
                processMemList.add(SystemInfo.getProcessMemory(mContext));
            }

            if (cpu > 0) {
                if (totalCpuRateList != null) {
                    // The cast to long drops any fractional part of the rate before it is stored.
                    long cpuValue = (long) SystemInfo.getTotalCPURate();
                    totalCpuRateList.add(cpuValue);
                }

                if (processCpuRateList != null) {
                    long cpuValue = (long) SystemInfo.getProcessCPURate();
                    processCpuRateList.add(cpuValue);
                }

                if (cpuTempList != null) {
                    long cpuTicks = SystemInfo.getCPUTemperature();
                    cpuTempList.add(cpuTicks);
                }

                if (gpuTempList != null) {
                    long gpuTicks = SystemInfo.getGPUTemperature();
                    gpuTempList.add(gpuTicks);
                }

                if (mGPUusageList != null) {
                    long gpuUsage = SystemInfo.getGPUUsage();
                    mGPUusageList.add(gpuUsage);
                }
            }

        }
    }
}
