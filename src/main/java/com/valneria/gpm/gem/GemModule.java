/*
 * Collects game performance and network telemetry for a host module. initContext checks the
 * context, records a first-run timestamp and starts one background HandlerThread. It then wires
 * system listeners and business recorders, after which most public calls hand their work to that
 * thread through postSafeInWorkHandler. A level load opens a GameCollector, which markLevelFin or
 * the next markLevelLoad closes after folding the buffered frame-rate samples from Routine into
 * summary statistics. Event and custom-parameter calls accept either a Map or a JSON object
 * string; the string forms turn each value into text and delegate to the Map forms. The open id
 * and first-run time persist in the "tri_cfg" preferences.
 */
package com.valneria.gpm.gem;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import com.valneria.gpm.apm.Routine;
import com.valneria.gpm.gem.base.lifecycle.ActivityLifecycleCallbacksWrapper;
import com.valneria.gpm.gem.base.lifecycle.ActivityLifecycleDetector;
import com.valneria.gpm.gem.base.report.GemReportHelper;
import com.valneria.gpm.gem.base.sys.BatteryListener;
import com.valneria.gpm.gem.base.sys.DevicesInfo;
import com.valneria.gpm.gem.base.sys.Hardware;
import com.valneria.gpm.gem.base.sys.NetworkUtils;
import com.valneria.gpm.gem.base.sys.SystemInfo;
import com.valneria.gpm.gem.base.utils.AppInfoHelper;
import com.valneria.gpm.gem.base.utils.CollectionCompat;
import com.valneria.gpm.gem.core.call.CallRecorder;
import com.valneria.gpm.gem.core.connect.ConnectivityTester;
import com.valneria.gpm.gem.core.game.ControllerInfo;
import com.valneria.gpm.gem.core.game.GameCollector;
import com.valneria.gpm.gem.core.login.LoginEventRecorder;
import com.valneria.gpm.gem.core.speed.SpeedTestManager;
import com.valneria.gpm.portal.SessionState;
import com.valneria.gpm.reporter.TDMReportExecStatusHelper;
import com.valneria.gpm.template.CCStrategyTemplate;
import com.valneria.gpm.template.GPMModuleTemplate;
import com.valneria.gpm.utils.DeviceInfoHelper;
import com.valneria.gpm.utils.GPMLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class GemModule extends GPMModuleTemplate {

    /**
     * Set only after the context check, so a call with a null context can be retried later and
     * still initialize.
     */
    private AtomicBoolean mIsInitialized = new AtomicBoolean(false);
    /**
     * Null until initContext creates the thread; until then postSafeInWorkHandler drops every task
     * without logging.
     */
    private Handler mWorkHandler = null;

    private GemReportHelper mGemReportHelper = null;
    /**
     * Written by setOpenId; getOpenId fills it lazily from preferences or "UNKNOWN".
     */
    private String mOpenId = null;
    private String mZoneId = null;
    private String mRoomIp = null;

    // 控制点参数
    private boolean mLoginSwitch = true;
    /**
     * Created in init4Biz with a 60000 ms interval, which the "mode_freq" strategy value then
     * replaces.
     */
    private CallRecorder mCallRecorder = null;

    /**
     * True while a detectInTimeout speed test is queued or running, so a second request is refused
     * rather than stacked.
     */
    private AtomicBoolean mIsTimeOutDetecting = new AtomicBoolean(false);

    // 游戏数据收集器
    private volatile GameCollector mGameCollector = null;

    public GemModule(String appId, String appKey, CCStrategyTemplate ccStrategyTemplate, TDMReportExecStatusHelper reportExecStatusHelper,
                     SessionState sessionState, DeviceInfoHelper deviceInfoHelper) {
        super(appId, appKey, ccStrategyTemplate, reportExecStatusHelper, sessionState, deviceInfoHelper);
    }

    @Override
    public int initContext(String appId, String appKey, boolean isDebug) {
        // Return codes are 0 for success, 10002 for a null context, 10001 for a repeated call and
        // 10004 for any exception during setup; getErrorMsg has no text for 10004 and returns
        // "unknown: 10004".
        try {
            // 0. 检验合法性
            if (null == mContext) {
                return 10002;
            }

            // 1. 开启调试模式
            if (isDebug) {
                // Runs before the duplicate check, so debug logging is switched on even by a call
                // that then returns 10001.
                enableDebugMode();
            }

            // 2. 防止多次初始化
            if (mIsInitialized.get()) {
                return 10001;
            }
            // Set before the remaining steps, so if a later step throws, the method returns 10004
            // and every later call returns 10001.
            mIsInitialized.set(true);

            // 3. 初始化上报模块
            mGemReportHelper = new GemReportHelper(isDebug, this);

            // 4. 上报 Init Event
            mGemReportHelper.reportInitEvent(getCreateTimeSec(), isDebug);

            // 5. 初始化异步线程
            HandlerThread workingThread = new HandlerThread("gem-work");
            workingThread.start();
            // The handler must exist before init4Biz, which queues tasks and passes mWorkHandler
            // to CallRecorder and LoginEventRecorder.
            mWorkHandler = new Handler(workingThread.getLooper());

            // 6. 初始化系统数据收集模块
            init4SysInfo();

            // 7. 安装 Activity 生命周期监听
            ActivityLifecycleDetector.install(mContext);

            // 8. 初始化业务模块
            init4Biz();

            // After setup, battery listening follows the foreground activity, on top of the start
            // already made in init4SysInfo.
            ActivityLifecycleDetector.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksWrapper() {
                private Activity mLastResumed;

                @Override
                public void onActivityResumed(Activity activity) {
                    super.onActivityResumed(activity);
                    mLastResumed = activity;
                    // Runs on every resume, not only the first, so the listener is started again
                    // each time an activity comes forward.
                    BatteryListener.startBatteryListener(mContext);
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    super.onActivityDestroyed(activity);

                    // Only the activity resumed last stops the listener, not one that another
                    // activity has already replaced; the next resume starts it again.
                    if (activity == mLastResumed) {
                        mLastResumed = null;
                        BatteryListener.stopBatteryListener();
                    }
                }
            });
            return 0;
        } catch (Exception e) {
            // Setup may have stopped partway: the work thread can already be running when this
            // code is returned.
            return 10004;
        }
    }

    @Override
    public void enableDebugMode() {
        GPMLogger.enableDebugMode();
        // Log output is routed to the observer held by the base template once debug mode is on.
        GPMLogger.setLogObserver(mLogActionObserver);
    }

    @Override
    public void setOpenId(String openId) {
        // The field is updated even with a null context, so getOpenId returns the value from
        // memory; only the persisted copy is skipped.
        mOpenId = openId;
        if (null == mContext) {
            GPMLogger.w("[GemModule] setOpenId: null == mContext");
            return;
        }

        SharedPreferences sp = mContext.getSharedPreferences("tri_cfg", Context.MODE_PRIVATE);
        // The stored value is what getOpenId falls back to in a later run before setOpenId is
        // called again.
        sp.edit().putString("openid", mOpenId).apply();
    }

    @Override
    public void setServerInfo(String zoneId, String roomIp) {
        // Only stored here; markLevelLoad reads them when it builds the next GameCollector.
        mZoneId = zoneId;
        mRoomIp = roomIp;
    }

    @Override
    public void markLevelLoad(final String sceneName) {
        // 上一次；如果有，结束掉
        markLevelFin();

        // This check comes after markLevelFin, so a previous level is still closed even when the
        // new one cannot start.
        if (null == mContext || null == mGemReportHelper) {
            GPMLogger.dispatch(-1, "Start");
            GPMLogger.w("[GemModule] markLevelLoad: null == mContext || null == mGemReportHelper");
            return;
        }

        // 开始此次数采集
        postSafeInWorkHandler(new Runnable() {
            @Override
            public void run() {
                // Closes a collector made by an earlier markLevelLoad task that had not yet run
                // when markLevelFin checked the field, so markLevelFin did not close it.
                if (null != mGameCollector) {
                    collectFpsSync();
                    mGameCollector.endCollect();
                }
                mGameCollector = new GameCollector(mContext, mCCStrategyTemplate, mDeviceInfoHelper, mGemReportHelper,
                        sceneName, mZoneId, mRoomIp);
                mGameCollector.startCollect(mFpsActionObserver);
            }
        });
    }

    @Override
    public void markLevelFin() {
        // Reads the field on the caller's thread; a collector whose creation is still queued
        // counts as absent, and the call is dropped with a log.
        if (null == mGameCollector) {
            GPMLogger.dispatch(-1, "End");
            GPMLogger.w("[GemModule] markLevelFin: null == mGameCollector");
            return;
        }
        // Posting keeps the close in order after saveFps and saveGpuInfo tasks already queued for
        // the same level.
        postSafeInWorkHandler(new Runnable() {
            @Override
            public void run() {
                if (null != mGameCollector) {
                    collectFpsSync();
                    mGameCollector.endCollect();
                    // After this, saveFps, saveGpuInfo and markLevelFin do nothing until the next
                    // markLevelLoad.
                    mGameCollector = null;
                }
            }
        });
    }

    @Override
    public void setQulaity(int fpsLevel, int pingLevel) {

    }

    @Override
    public void saveFps(float avg, int max, int min,
                        int ttimes, int htimes, int ltimes, int custimes,
                        int numOfLfps1, int numOfLfps2, int numOfLfps3, String fpsdots) {
        // Checked on the caller's thread; saveFpsSync checks again on the work thread, because the
        // collector may be cleared before the task runs.
        if (null == mGameCollector) {
            GPMLogger.dispatch(-1, "saveFps");
            GPMLogger.w("[GemModule] saveFps: null == mGameCollector");
            return;
        }
        postSafeInWorkHandler(new Runnable() {
            @Override
            public void run() {
                // The caller's figures go to the collector unchanged, whereas collectFpsSync
                // derives the same set from Routine's buffer when a level ends.
                saveFpsSync(avg, max, min, ttimes, htimes, ltimes, custimes, numOfLfps1, numOfLfps2, numOfLfps3,
                        fpsdots);
            }
        });
    }

    @Override
    public void saveGpuInfo(String gpu_model) {
        if (null == mGameCollector) {
            GPMLogger.dispatch(-1, "saveGpuInfo");
            GPMLogger.w("[GemModule] saveGpuInfo: null == mGameCollector");
            return;
        }
        postSafeInWorkHandler(new Runnable() {
            @Override
            public void run() {
                if (null != mGameCollector) {
                    mGameCollector.saveGSDKGpuInfo(gpu_model);
                }
            }
        });
    }

    @Override
    public String getErrorMsg(int ret) {
        switch (ret) {
            case 10001:
                return "duplicate init";
            case 10002:
                return "context is null";
            case 10003:
                return "disabled by cc";
            default:
                return "unknown: " + ret;
        }
    }

    @Override
    public void postEvent(String category, Map<String, String> extraData) {
        // The checks and the added keys run on the caller's thread, not the work thread.
        if (null == mContext || null == mGemReportHelper) {
            GPMLogger.w("[GemModule] setOpenId: null == mContext || null == mGemReportHelper");
            GPMLogger.dispatch(-1, "ReportEvent");
            return;
        }
        if (null == extraData) {
            // A map from the caller is written into directly, so it must be mutable, and its own
            // "xg" and "ldns" entries are overwritten.
            extraData = CollectionCompat.createMap(2);
        }

        extraData.put("xg", DevicesInfo.getNetworkName(mContext));
        extraData.put("ldns", NetworkUtils.getLocalDnsServers(mContext));
        mGemReportHelper.reportEvent(category, extraData);
    }

    @Override
    public void postEvent(String category, String extraDataJSONString) {
        try {
            // A null or invalid string throws and is only logged, so no event is sent; values go
            // through String.valueOf, so nested objects and arrays become their JSON text.
            JSONObject jsonObject = new JSONObject(extraDataJSONString);
            Map<String, String> map = new HashMap<>();

            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, String.valueOf(jsonObject.get(key)));
            }
            postEvent(category, map);
        } catch (Throwable e) {
            GPMLogger.w("[GemModule] postEvent parse json failed");
        }
    }

    @Override
    public void addCustomParamsInStepEvent(final String eventCategory, final Map<String, String> eventParams) {
        // Unlike postEvent, this checks the work handler rather than the report helper.
        if (null == mWorkHandler || null == eventParams) {
            GPMLogger.w("[GemModule] addCustomParamsInStepEvent: null == mWorkHandler || null == eventParams");
            GPMLogger.dispatch(-1000, "SetEvent");
            return;
        }

        // mLoginSwitch holds the "login" strategy value read once in init4Biz; when it is false
        // the call dispatches 0 but the params are dropped.
        if (!mLoginSwitch) {
            GPMLogger.d("[GemModule] addCustomParamsInStepEvent: mLoginSwitch == false");
            GPMLogger.dispatch(0, "SetEvent");
            return;
        }

        postSafeInWorkHandler(new Runnable() {
            @Override
            public void run() {
                // The caller's map is not copied here, so the recorder sees any change made to it
                // before this task runs.
                LoginEventRecorder.addCustomParams(eventCategory, eventParams);
            }
        });
    }

    @Override
    public void addCustomParamsInStepEvent(final String category, final String params) {
        try {
            // Parsed the same way as the string form of postEvent; on a parse failure nothing is
            // queued.
            JSONObject jsonObject = new JSONObject(params);
            Map<String, String> map = new HashMap<>();

            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, String.valueOf(jsonObject.get(key)));
            }
            addCustomParamsInStepEvent(category, map);
        } catch (Throwable e) {
            GPMLogger.w("[GemModule] addCustomParamsInStepEvent parse json failed");
        }
    }

    @Override
    public void addCustomParamsInGame(final Map<String, String> eventParams) {
        // Needs the report helper even though it is not used below, so calls made before
        // initContext are rejected with -1000.
        if (null == mContext || null == mGemReportHelper || null == eventParams) {
            GPMLogger.dispatch(-1000, "Start");
            GPMLogger.w("[GemModule] addCustomParamsInGame: null == mContext || null == mGemReportHelper || null == eventParams");
            return;
        }

        postSafeInWorkHandler(new Runnable() {
            @Override
            public void run() {
                // Called on the class rather than on mGameCollector, so it does not need an open
                // level.
                GameCollector.addCustomParams(eventParams);
            }
        });
    }

    @Override
    public void addCustomParamsInGame(final String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            Map<String, String> map = new HashMap<>();

            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, String.valueOf(jsonObject.get(key)));
            }
            addCustomParamsInGame(map);
        } catch (Throwable e) {
            GPMLogger.w("[GemModule] addCustomParamsInGame parse json failed");
        }
    }

    @Override
    public void postStepEvent(final String eventCategory, final int stepId, final int status,
                              final int costMs, final String msg, final String extra, final boolean authorize,
                              final boolean finish) {
        if (null == mWorkHandler || null == eventCategory) {
            GPMLogger.w("[GemModule] postStepEvent: null == mWorkHandler || null == eventCategory");
            GPMLogger.dispatch(-1, "SetEvent");
            return;
        }

        // Same switch as addCustomParamsInStepEvent: when it is off, the step is dropped while 0
        // is dispatched.
        if (!mLoginSwitch) {
            GPMLogger.d("[GemModule] postStepEvent: mLoginSwitch == false");
            GPMLogger.dispatch(0, "SetEvent");
            return;
        }

        postSafeInWorkHandler(new Runnable() {
            @Override
            public void run() {
                // Only status 0 is recorded as success; any other value, positive or negative,
                // counts as failure.
                LoginEventRecorder.record(eventCategory, stepId, status == 0, finish, msg, authorize);
            }
        });
    }

    @Override
    public void detectInTimeout() {
        if (mIsTimeOutDetecting.get()) {
            GPMLogger.dispatch(-1, "DetectInTimeout");
            GPMLogger.w("[GemModule] detectInTimeout: mIsTimeOutDetecting == true");
            return;
        }

        if (null == mWorkHandler) {
            GPMLogger.dispatch(-1, "DetectInTimeout");
            GPMLogger.w("[GemModule] detectInTimeout: null == mWorkHandler");
            return;
        }

        // Set on the caller's thread before posting, so a call made while the test waits in the
        // queue is refused.
        mIsTimeOutDetecting.set(true);
        postSafeInWorkHandler(new Runnable() {
            @Override
            public void run() {
                try {
                    SpeedTestManager.testTcpSpeed();
                    GPMLogger.dispatch(0, "DetectInTimeout");
                } finally {
                    // The flag is cleared even if testTcpSpeed throws, so a failed test does not
                    // block later ones.
                    mIsTimeOutDetecting.set(false);
                }
            }
        });
    }

    private void collectFpsSync() {
        try {
            // Takes a local copy of the volatile field, so the check and the use below see the
            // same collector.
            GameCollector gameCollector = mGameCollector;
            if (null == gameCollector) {
                GPMLogger.w("[GemModule] collectFpsSync: null == mGameCollector");
                return;
            }

            ControllerInfo controllerInfo = gameCollector.getControllerInfo();
            List<Float> frames = Routine.getFpsList();

            // With no samples, the average would be 0/0 and min would stay at its start value, so
            // nothing is saved.
            if(frames.size() == 0 || null == controllerInfo){
                GPMLogger.w("frames buffer is zero");
                return;
            }

            float max = 0f;
            // The start value is far above any real frame rate, so the first sample replaces it.
            float min = 1.0E7f;
            float avg;
            int fcntx0 = 0;

            int htimes = 0;
            int ltimes = 0;

            float fps;
            // -1 means there is no previous sample yet, so the first frame skips the change
            // checks.
            float fps_prev = -1f;

            int num_of_lfps1 = 0;
            int num_of_lfps2 = 0;
            int num_of_lfps3 = 0;

            StringBuilder sb = new StringBuilder();

            float sum = 0;

            for (Float frame : frames) {
                fps = frame;
                sum += fps;

                if (min > fps) {
                    min = fps;
                }

                if (max < fps) {
                    max = fps;
                }

                // Each sample lands in at most one bucket, the first threshold it is below; with
                // thresholds 20, 25 and 30, a value of 22 counts in num_of_lfps2, 28 in
                // num_of_lfps3 and 35 in none.
                if (fps < controllerInfo.lfps1) {
                    num_of_lfps1++;
                } else if (fps < controllerInfo.lfps2) {
                    num_of_lfps2++;
                } else if (fps < controllerInfo.lfps3) {
                    num_of_lfps3++;
                }

                // Every value is followed by a comma, including the last, so samples 60 and 58
                // give "60.0,58.0,".
                sb.append(fps + ",");
                if (fps_prev > 0f) {
                    float delta_fps = fps - fps_prev;
                    // A drop of more than 10 from the previous sample counts in htimes, and a drop
                    // of more than 4 up to 10 counts in ltimes; for example 60→45 (−15) is htimes,
                    // 60→54 (−6) is ltimes and 60→57 (−3) is neither.
                    if (delta_fps < -10) {
                        htimes++;
                    } else if (delta_fps >= -10 && delta_fps < -4) {
                        ltimes++;
                    }
                    // This count is separate from the two above: any change at or below the
                    // configured fcntx0 value counts, and the total is passed on as custimes.
                    if (delta_fps <= controllerInfo.fcntx0 ) {
                        fcntx0 ++;
                    }
                }
                fps_prev = fps;
            }

            // Samples 60, 45 and 54 give a sum of 159, an avg of 53.0, a max of 60, a min of 45, a
            // ttimes of 3 and an htimes of 1.
            avg = sum / (float) frames.size();

            // Max and min are cut to int, so 59.7 becomes 59; ttimes is the number of samples.
            saveFpsSync(avg, (int) max, (int) min, frames.size(), htimes, ltimes, fcntx0,
                    num_of_lfps1, num_of_lfps2, num_of_lfps3, sb.toString());
        } catch (Throwable ignored) {
        }
    }

    private void saveFpsSync(float fps, int fps_max, int fps_min,
                             int ttimes, int htimes, int ltimes, int custimes,
                             int num_of_lfps1, int num_of_lfps2, int num_of_lfps3, String fpsdots) {
        try {
            // A local copy, so the field can be cleared on another path without the null check and
            // the call disagreeing.
            GameCollector gameCollector = mGameCollector;
            if (null != gameCollector) {
                gameCollector.saveGSDKFps(fps, fps_max, fps_min,
                        ttimes, htimes, ltimes, custimes,
                        num_of_lfps1, num_of_lfps2, num_of_lfps3, fpsdots);
            }
        } catch (Throwable ignored) {
        }
    }

    private int getCreateTimeSec() {
        SharedPreferences sp = mContext.getSharedPreferences("tri_cfg", Context.MODE_PRIVATE);
        // −1 means nothing is stored yet; the first run stores the current epoch seconds, and
        // later runs return that same value for as long as the preferences last.
        int createTimeSec = sp.getInt("create_time", -1);
        if (-1 == createTimeSec) {
            createTimeSec = (int) TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
            sp.edit().putInt("create_time", createTimeSec).apply();
        }
        return createTimeSec;
    }

    /**
     * Runs on the caller's thread during initContext, before the lifecycle detector is installed.
     */
    private void init4SysInfo() {
        DevicesInfo.startMobileSignalListener(mContext);
        BatteryListener.startBatteryListener(mContext);
        Hardware.init(mContext, mDeviceInfoHelper);
    }

    private void init4Biz() {
        try {
            // init for control
            mLoginSwitch = mCCStrategyTemplate.getBool("login", true);

            postSafeInWorkHandler(new Runnable() {
                @Override
                public void run() {
                    // The recorder reports through this callback, which adds device and network
                    // fields to each metric before sending it.
                    LoginEventRecorder.init(mWorkHandler, new LoginEventRecorder.ReportHints() {
                        @Override
                        public void needReport(String metricName, Map<String, String> params) {
                            // Sized for the caller's params plus the 12 keys put below; because
                            // putAll runs first, a caller key with one of those names is
                            // overwritten by the device value.
                            Map<String, String> paramsCopy = CollectionCompat.createMap(params.size()
                                    + 12); //  初始化 12 个
                            paramsCopy.putAll(params);

                            GPMLogger.i("[loginInfo] " + params.toString());

                            // report
                            paramsCopy.put("version", "8.3.9.2.3.3");
                            paramsCopy.put("devices", "-1");
                            paramsCopy.put("wifi_rssi", String.valueOf(DevicesInfo.getWifiRssi(mContext)));
                            paramsCopy.put("gate_delay", "-1");
                            paramsCopy.put("wifi_speed", String.valueOf(DevicesInfo.getWifiLinkSpeed(mContext)));
                            paramsCopy.put("free_storage", String.valueOf(SystemInfo.getFreeExternalStorage(mContext)));
                            paramsCopy.put("total_storage", String.valueOf(SystemInfo.getTotalExternalStorage(mContext)));
                            paramsCopy.put("signal_level", String.valueOf(DevicesInfo.getSignalLevel()));
                            paramsCopy.put("xg", DevicesInfo.getNetworkName(mContext));
                            paramsCopy.put("totalmem", String.valueOf(SystemInfo.getTotalMemory(mContext)));
                            paramsCopy.put("ldns", NetworkUtils.getLocalDnsServers(mContext));
                            paramsCopy.put("AppChannel", String.valueOf(AppInfoHelper.getTdmChannelId(mContext)));
                            // A metric named "login" is reported under the category
                            // "gsdk_report_login".
                            String category = "gsdk_report_" + metricName;
                            // Checked because the report helper is read when the callback runs,
                            // not when it is created.
                            if (null != mGemReportHelper) {
                                mGemReportHelper.reportEvent(category, paramsCopy);
                            }
                        }
                    });
                }
            });

            // init for call recoder
            mCallRecorder = new CallRecorder(mWorkHandler, mGemReportHelper, 60000L);
            // The strategy value is in seconds: the default of 60 gives 60000 ms, and 30 gives
            // 30000.
            int callReportInterval = mCCStrategyTemplate.getInt("mode_freq", 60);
            mCallRecorder.setCallReportIntervalMills(callReportInterval * 1000L);

            // init for speed test

            String strategyTcp = mCCStrategyTemplate.getString("tcp", "", "");
            String strategyUdp = mCCStrategyTemplate.getString("udp", "", "");
            SpeedTestManager.init(mContext, mGemReportHelper, strategyTcp, strategyUdp);
            postSafeInWorkHandler(new Runnable() {
                @Override
                public void run() {
                    // do speed test on startup
                    String strategy = mCCStrategyTemplate.getString("up_protocol", "down", "down");

                    // Queued after the LoginEventRecorder setup, so on the single work thread it
                    // runs after that setup.
                    SpeedTestManager.startTest(strategy);
                }
            });

            // run connectivity test
            new ConnectivityTester(mCCStrategyTemplate, mGemReportHelper).testConnectivity();
        } catch (Exception e) {
            // The exception is absorbed here, so initContext still returns 0 even when part of
            // this setup failed.
            GPMLogger.e("[GemModule] init4Biz: exception:" + e);
        }
    }

    public String getOpenId() {
        if (null == mOpenId) {
            if (null == mContext) {
                // Once resolved, the value is cached and preferences are not read again; only
                // setOpenId replaces it.
                mOpenId = "UNKNOWN";
            } else {
                SharedPreferences sp = mContext.getSharedPreferences("tri_cfg", Context.MODE_PRIVATE);
                mOpenId = sp.getString("openid", "UNKNOWN");
            }
        }
        return mOpenId;
    }

    public void postSafeInWorkHandler(final Runnable runnable) {
        // Takes a local copy, so the null check and the post use the same handler.
        Handler workHandler = mWorkHandler;
        if (null != workHandler) {
            // Tasks run one at a time in posting order on the "gem-work" thread; a Throwable from
            // one task is logged and does not stop the thread or later tasks.
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        runnable.run();
                    } catch (Throwable e) {
                        GPMLogger.e("[GemModule] postSafeInWorkHandler: exception:" + e);
                    }
                }
            });
        }
    }
}
