/*
 * Keeps one process-wide instance that holds the SDK identity (openid, xid, package name), the
 * server host and a cloud control config, and drives network measurement work from it. init or
 * initByXid checks the arguments and calls initBase. initBase stores the identity, sets up the
 * helper modules once, loads the control config from a local file or fetches it over HTTPS on a
 * separate thread, and seeds the task list with an AutoInitTask. It then starts the task thread at
 * once, after a delay, or leaves that to a later start() call, as the control config decides. The
 * QoS, local monitor and delay, loss and bandwidth detection entry points each check init state or
 * a control flag on the calling thread. They then do their work on a new thread and pass results
 * to a callback and to ReportBase. The control flags read by start, stop, the local monitor and
 * QoS take effect only once parseCloudConfig has filled controlConfig.
 */
package com.belmeno.tgpatask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.command.autotask.AutoInitTask;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.SceneID;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.json.BaseConfig;
import com.belmeno.tgpatask.transceivertool.json.ControlConfig;
import com.belmeno.tgpatask.transceivertool.json.NetworkInfoParam;
import com.belmeno.tgpatask.transceivertool.json.QosStrategyReq;
import com.belmeno.tgpatask.transceivertool.local.IpInfoQuery;
import com.belmeno.tgpatask.transceivertool.local.LocalTaskFactory;
import com.belmeno.tgpatask.transceivertool.local.NetworkInfo;
import com.belmeno.tgpatask.transceivertool.local.NetworkInfoCallback;
import com.belmeno.tgpatask.transceivertool.local.PingMonitor;
import com.belmeno.tgpatask.transceivertool.local.QosService;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.AESUtil;
import com.belmeno.tgpatask.transceivertool.util.AppUtil;
import com.belmeno.tgpatask.transceivertool.util.BaseStationManager;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LocationUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;
import com.belmeno.tgpatask.transceivertool.util.NetworkChangeMonitor;
import com.belmeno.tgpatask.transceivertool.util.StringUtil;
import com.belmeno.tgpatask.transceivertool.util.TaskCacheManager;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built only through the nested holder class and its private constructor, so every caller reaches
 * the same instance through getInstance().
 */
public class TransceiverManager {
    /**
     * Identity sent as open_id in the cloud-control request; initBase replaces it only when a
     * non-empty openid is passed, so a later xid-only init keeps the earlier value.
     */
    public String openid="";
    /**
     * Holds the same literal that getVersion() returns, but the two are separate, so editing one
     * does not change the other.
     */
    public String version = "1.3.6.1";
    /**
     * Set to the host application's package name by initBase.
     */
    public String appid = "";
    /**
     * initBase assigns this only when the given xid has at least 32 characters; shorter values are
     * dropped without a log line.
     */
    public String xid = "";
    /**
     * This and netaccesstype are rewritten by refreshNetworkInfo; startQos only proceeds when
     * netaccesstype is exactly "4G" or "5G".
     */
    public String netprottype = "";
    public String netaccesstype = "";
    public String localDns4 = null;
    public String localDns6 = null;
    public String localIp4 = null;
    public String localIp6 = null;
    public String randomUrl = null;

    private Context mContext = null;
    /**
     * Created on the first startLocalMonitor call and reused after that; stopLocalMonitor stops it
     * and sets it back to null.
     */
    private PingMonitor pingMonitorInstance = null;
    /**
     * The constructor sets this to ""; detectNetDelayInfo resolves it to IPs when the caller gives
     * none, and needs at least 5 characters to do so.
     */
    public String rttDomain = null;
    /**
     * Overwritten with the caller's local session id at the start of each delay or loss detection
     * run.
     */
    public String rttEventId = "";
    /**
     * Cleared when detectNetDelayInfo starts and polled by its wait loop on every 20 ms tick; when
     * it reads true, the thread stops all probes and returns with no callback and no report.
     */
    private boolean isDetectDelayCancelFlag = false;

    private final String  tag = ConfigConsts.LOG_TAG;

    /**
     * Work queue for the task thread: addTaskList appends or inserts, rebuildTaskList replaces the
     * whole list, and the worker loop always takes the first pending entry.
     */
    private ArrayList<TNetCommandTask> taskList = new ArrayList<>();
    /**
     * Milliseconds since the epoch. rebuildTaskList refuses to rebuild until 10 000 ms have passed
     * since this value; at its initial 0, that check always passes.
     */
    public long lastQueryTaskCloudTime = 0;
    /**
     * Default callback for localTaskApi and localTaskTapd, and the receiver of the QoS state JSON
     * sent by startQos and stopQos.
     */
    public VmpCallback signalPipeCallback = null;
    /**
     * mThread is the worker started by start(). runningFlag is set just before that thread starts
     * and cleared by stop(), which ends the loop at its next condition check.
     */
    private Thread mThread = null;
    private boolean runningFlag = false;
    /**
     * Scene id passed into each AutoInitTask and reported as the init method; initBase overwrites
     * it with its scene argument.
     */
    public String scene = SceneID.START.getSceneID();

    //for cloud control
    private BaseConfig baseConfig = new BaseConfig();
    /**
     * Filled by parseCloudConfig; its task, QoS and local-monitor flags decide whether start,
     * stop, startQos, stopQos and startLocalMonitor do anything.
     */
    private ControlConfig controlConfig = new ControlConfig();

    /**
     * Marks that initInnerModule has run; initInnerModule reads and sets it under the instance
     * lock, so the helper modules are set up once per process.
     */
    private volatile boolean hasInitInnerModule = false;

    public ControlConfig getControlConfig() {
        return controlConfig;
    }
    /**
     * Holder idiom: the JVM creates the instance when TaskManagerInstance is first loaded, so
     * creation is lazy and happens only once, without explicit locking.
     */
    public static TransceiverManager getInstance(){
        return  TaskManagerInstance.mTransceiverTask;
    }

    /**
     * Parses into baseConfig while holding the instance lock, the same lock that init, start, stop
     * and addTaskList use.
     */
    public void setTaskConfig(String taskInfoResponse) {
        synchronized (this) {
            baseConfig.parseJson(taskInfoResponse);
        }
    }

    public BaseConfig getBaseConfig() {
        return baseConfig;
    }

    public void updateScene(String scene) {
        this.scene = scene;
    }
    /**
     * Raises LogUtil to level 2, the same level initBase sets when it finds the debug log file.
     */
    public void enableDebugMode(){
        LogUtil.setLevel(2);
    }

    /**
     * Rejects an empty openid, an empty domain or a null context with only a log line, then runs
     * initBase with no xid and the main UI scene, all under the instance lock.
     */
    public void init(String userOpenid, String domain, Context context){
        synchronized (this) {
            //check params
            if(TextUtils.isEmpty(userOpenid)){
                Log.e(tag,"userid is null!");
                return;
            }
            if(TextUtils.isEmpty(domain)){
                Log.e(tag,"domain is null!");
                return;
            }
            if(context == null){
                Log.e(tag,"context is null!");
                return;
            }
            initBase(userOpenid, "", domain, context, SceneID.MAIN_UI.getSceneID());
        }
    }

    /**
     * The domain is not checked here; initBase still rejects an empty domain or one shorter than 3
     * characters.
     */
    public void initByXid(String xid, String domain, Context context){
        synchronized (this) {
            ///check params
            if(TextUtils.isEmpty(xid)){
                Log.e(tag,"xid is null!");
                return;
            }
            if(context == null){
                Log.e(tag,"context is null!");
                return;
            }
            scene = SceneID.START.getSceneID();
            initBase("", xid, domain, context, SceneID.START.getSceneID());
        }
    }

    /**
     * Not synchronized itself; init and initByXid call it while they hold the instance lock. It
     * needs at least one of openid or xid, a context, and a domain of 3 or more characters, and
     * returns after a log line otherwise.
     */
    public void initBase(String userOpenid, String xid, String domain, Context context, String scene){

        if(TextUtils.isEmpty(userOpenid) && TextUtils.isEmpty(xid)){
            Log.e(tag,"userid is null!");
            return;
        }
        if(context == null){
            Log.e(tag,"context is null!");
            return;
        }
        if(TextUtils.isEmpty(domain) || domain.length() < 3){
            Log.e(tag, "domain is invalid!");
            return;
        }

        // Example: a 16-character xid passes the empty check but fails the length check, so
        // this.xid keeps its old value, while the closing log line still prints the argument.
        if (!TextUtils.isEmpty(xid) && xid.length() >= 32) {
            this.xid = xid;
        }

        if (!TextUtils.isEmpty(userOpenid)) {
            this.openid = userOpenid;
        }

        if (!TextUtils.isEmpty(domain)) {
            this.baseConfig.setHost(domain);
        }

        // mContext must be set before initInnerModule, because that method builds the cloud-config
        // file path from it and getCloudControl fetches nothing while it is null.
        this.mContext = context;
        AppUtil.init(context);
        this.scene = scene;
        this.appid = mContext.getPackageName();

        //初始化一些工具类模块
        String logFile = String.format("%s/TGPA/Log/%s", FileUtil.getExFileDir(mContext), "vmpdebug.log");
        if (LogUtil.checkDebugLogFile(logFile)) {
            Log.d(tag, "found log file. logfile path: " + logFile);
            LogUtil.setLevel(2);
        }

        initInnerModule();

        //默认的任务列表
        if(this.taskList.size() == 0){
            final HashMap<String, String> hostMap = new HashMap<>();
            AutoInitTask task = new AutoInitTask("sdk",0L, "sdk", hostMap, this.scene);
            addTaskList(-1, task);
        }

        // When the config is being fetched over the network, parsing runs on another thread, so
        // this check sees whatever controlConfig holds right now; a later start() call reads the
        // flag again.
        if(controlConfig != null && controlConfig.getTaskAvailable()){

            //延期启动采集任务
            final int delay = controlConfig.getDelayStartTime();
            // The delay is in seconds. Example: 5 schedules start() on a Timer thread after 5000
            // ms. Errors from start() are swallowed so timer.cancel() still runs and the timer
            // thread can end.
            if (delay > 0) {
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            LogUtil.debug("init task will exe after %d seconds", delay);
                            start();
                        }catch (Throwable e){
                        }
                        timer.cancel();
                    }
                }, delay * 1000L);
            } else if (delay == 0){
                start();
            } else {
                LogUtil.debug("init task will exe after from login to lobby.");
            }
        }
        LogUtil.i(tag,String.format("init over. version=%s, url=%s, xid=%s, openid=%s, appid=%s, scene=%s",
                getVersion(), getBaseConfig().getHost(), xid, userOpenid, this.appid, scene));

        // Reports an "init" event whose initMethod field is the chosen scene.
        HashMap<String, String> map = new HashMap<>();
        map.put("initMethod", this.scene);
        ReportBase.report("init", map);
    }

    /**
     * The lock plus the flag make this run once. A readable local config file is used first; if
     * the file is missing or reading it throws, the config is fetched over the network.
     */
    private void initInnerModule() {
        synchronized(this) {
            if (hasInitInnerModule == false) {
                ReportBase.getInstance().init();
                TaskCacheManager.getInstance().init();
                ThreadPoolManager.getInstance().init();
                String cloudconfigFilePath = String.format("%s/%s", FileUtil.getExFileDir(mContext), ConfigConsts.CLOUDCONTROLFILE);
                if (FileUtil.checkFileExsits(cloudconfigFilePath)) {
                    try {
                        LogUtil.i(ConfigConsts.LOG_TAG, "get tgpacloud config by local file success.");
                        String controlRes = FileUtil.getStringFromFile(cloudconfigFilePath);
                        parseCloudConfig(controlRes);
                    } catch (Exception ex) {
                        LogUtil.e(tag, "read local cloud config failed:" + ex.toString());
                        getCloudControl();
                    }
                } else {
                    getCloudControl();
                }

                // Set even when getCloudControl has only launched its thread, so a repeat call
                // never fetches again, even if that fetch fails.
                hasInitInnerModule = true;
            } else {
                LogUtil.d(tag, "inner module has been inited, don't repeat!");
            }
        }
    }


    /**
     * Nested holder whose static field is created on first access, which gives getInstance() its
     * lazy single instance.
     */
    static class TaskManagerInstance {
        private static final TransceiverManager mTransceiverTask = new TransceiverManager();

        private TaskManagerInstance() {}
    }

    private TransceiverManager(){
        this.rttDomain = "";
    }
    private int getUnExecuteTaskNum(){
        int result = 0;
        for(TNetCommandTask task : taskList){
            if (task.status == TaskStatus.TODO.getKey() ||
                    task.status == TaskStatus.DOING.getKey() ||
                    task.status == TaskStatus.REDO.getKey()) {
                result++;
            }
        }
        return result;
    }

    public void registerCallback(VmpCallback callback){
        synchronized (this) {
            this.signalPipeCallback = callback;
        }
    }

    public int getVersionCode(){
        return 136;
    }

    public String getVersion(){
        return "1.3.6.1";
    }


    /**
     * Runs on the worker thread before its loop. It refuses when any task is still pending, when
     * the list has more than 100 entries, or when the last query was under 10 s ago. Otherwise it
     * replaces the list with one new AutoInitTask using the current scene.
     */
    private void rebuildTaskList(){
        int unexecuteTaskNum = getUnExecuteTaskNum();
        if(unexecuteTaskNum > 0){
            LogUtil.d(tag, String.format(Locale.ENGLISH,"failed, unexecuteTaskNum(%d) is not 0",unexecuteTaskNum));
            return;
        }
        if (taskList.size() > 100) {
            LogUtil.d(tag, String.format(Locale.ENGLISH,"failed, tasklist size(%d) is too long",taskList.size()));
            return;
        }

        // Example: last query at 1 000 000 ms and now at 1 005 000 ms gives 1 010 000 > 1 005 000,
        // so the rebuild is refused.
        long miSec = 10000L; //两次查询时间的最小间隔。
        long thisTime = System.currentTimeMillis();
        if((lastQueryTaskCloudTime + miSec) > thisTime){
            LogUtil.d(tag,String.format(Locale.ENGLISH,"failed, query too frequently; last is %d, current is %d, min is %d", lastQueryTaskCloudTime,thisTime, miSec));
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        // Clearing first means the rebuilt list holds exactly one task, whatever finished tasks
        // were in it before.
        taskList.clear();
        AutoInitTask task = new AutoInitTask("sdk",0L, "sdk",map, this.scene);
        taskList.add(task);
        LogUtil.i(tag, "success");
    }

    /**
     * Returns -1 when the control config disables tasks (thread and receivers are then left
     * alone), 1 when interrupting the thread throws, and 0 otherwise.
     */
    public int stop(){
        synchronized (this) {
            //检查控制配置
            if (!controlConfig.getTaskAvailable()) {
                LogUtil.e(tag, "sdkValidable is false");
                return -1;
            }

            // Cleared before the interrupt so the loop condition fails even if the running task
            // ignores the interrupt and returns normally.
            runningFlag = false;
            if (null == mThread) {
                LogUtil.e(tag, "任务线程并没有被开启");
            } else {
                try {
                    if (mThread.isAlive()) {
                        mThread.interrupt();
                        LogUtil.e(tag, String.format("任务线程被强制终止,alive:%s,interrupt:%s", mThread.isAlive(), mThread.isInterrupted()));
                    } else {
                        LogUtil.e(tag, "任务线程已经自动退出");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(tag, String.format("任务线程终止异常:%s", e.toString()));
                    // This return comes before the unregister calls below, so the base-station and
                    // network receivers stay registered in this case.
                    return 1;
                }
            }

            // Undoes the registrations that start() makes.
            BaseStationManager.getInstance().unregister();
            NetworkChangeMonitor.getInstance().unregister();
            return 0;
        }
    }

    /**
     * 该方法为入口方法，未初始化前不允许调用
     */
    public int start() {
        synchronized (this) {
            //检查控制配置
            if (!controlConfig.getTaskAvailable()) {
                LogUtil.e(tag, "releaseTask关闭");
                return -1;
            }

            // These branches only log the thread's state; the decision whether to start a new
            // thread is made further down.
            if (null == mThread) {
                LogUtil.e(tag, "mThread is null");
            } else {
                LogUtil.e(tag, "mThread is not null; mThread.isAlive:" + mThread.isAlive());
            }

            //判断tasklist
            if (taskList.size() == 0 || mContext == null || openid == null || appid == null) {
                LogUtil.e(tag, "please init first!");
                return -1;
            }

            // These registrations run on every successful call, including when the worker is
            // already alive and the method returns 0 just below; stop() unregisters them.
            LocationUtil.refreshLocation(mContext);
            BaseStationManager.getInstance().register();
            NetworkChangeMonitor.getInstance().register();

            try {
                //判断是否已经开启过控制线程
                if (mThread != null && mThread.isAlive()) {
                    return 0;
                }
                // Set before the thread starts so the loop condition holds on its first check.
                runningFlag = true;
                mThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //判断是否需要刷新任务
                        rebuildTaskList();
                        while (runningFlag && getUnExecuteTaskNum() > 0) {
                            for (TNetCommandTask task : taskList) {
                                if (task.status == TaskStatus.TODO.getKey() || task.status == TaskStatus.DOING.getKey() || task.status == TaskStatus.REDO.getKey()) {
                                    //根据状态类型判断是否执行开始执行任务的方法
                                    if (task.checkState() && task.checkExecuteNum() && task.checkPramaResult()) {
                                        task.executeTask();
                                    }
                                    //上报
                                    task.reportResult();
                                    //从本地缓存中删除任务
                                    TaskCacheManager.getInstance().delTask(String.valueOf(task.taskID));
                                    //刷新网络信息
                                    refreshNetworkInfo();
                                    break;
                                }
                            }
                        }
                    }
                }, "tranceiverTask");

                // The handler only logs. After a crash mThread is non-null but not alive, so the
                // next start() creates a new thread.
                mThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread t, Throwable e) {
                        LogUtil.e(tag, String.format("任务线程运行出现异常:%s", e.toString()));
                    }
                });
                mThread.start();
                LogUtil.e(tag, "任务线程已经被开启" + mThread.getState().toString());
            } catch (Exception e) {
                runningFlag = false;
                LogUtil.e(tag, String.format("任务线程开启出现异常%s", e.toString()));
                return -1;
            }
        }
        return 0;
    }


    public Context getAppContext() {
        return mContext;
    }

    /**
     * An index of -1 appends; a positive index inserts at that position and shifts later tasks
     * back; 0 and other negative values leave the list unchanged.
     */
    public void addTaskList(int index, TNetCommandTask task){
        synchronized (this) {
            if(index == -1){
                this.taskList.add(task);
            } else if(index > 0){
                this.taskList.add(index, task);
            }
        }
    }

    /**
     * Reads mContext, so it needs initBase to have run; the worker calls it after each task and
     * startQos calls it before the network-type check.
     */
    public void refreshNetworkInfo(){
        this.netaccesstype = NetUtil.getNetworkState(mContext);
        this.netprottype = NetUtil.getNetworkProtocol();
    }

    /**
     * Fetches only when mContext is set and the SDK flag is not yet on. It posts a form with
     * package, device, OS and openid fields to the config host with 3 s connect and read timeouts,
     * and parses the reply on its own thread; any failure is only printed.
     */
    private void getCloudControl(){
        if(mContext != null && !controlConfig.getSDKAvailable()) { //如果没有获取过云控
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        LogUtil.i(ConfigConsts.LOG_TAG, "get tgpacloud by http");
                        HttpUtil HttpUtil = new HttpUtil();
                        HttpUtil.setmConnectTimeout(3000);
                        HttpUtil.setmReadTimeout(3000);
                        String packageName = mContext.getPackageName();
                        String vendor = Build.MANUFACTURER;
                        String model = ReportBase.getInstance().getModel();
                        String androidVersion = Build.VERSION.RELEASE;
                        int androidSDKVersion = Build.VERSION.SDK_INT;
                        String brand = Build.BRAND;
                        String pkgVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
                        String device = Build.DEVICE;
                        // Read through the singleton when the thread runs, so it is the openid
                        // stored at that moment.
                        String openid = TransceiverManager.getInstance().openid;

                        String param = "sdk_type=task&plat_type=Android&pkg_name="+packageName+
                                "&manufacturer="+vendor+"&model="+model+"&os_version="+androidVersion+
                                "&os_sdk="+androidSDKVersion+"&brand="+brand+"&pkg_version="+pkgVersion+
                                "&device="+device+"&open_id="+openid;
                        String url = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(), "cloudctrl/cloud_ctrl");
                        String controlRes = HttpUtil.postForm(url, param);
                        parseCloudConfig(controlRes);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, "tranceiverControl").start();
        }
    }

    /**
     * A body that is not valid JSON is taken as Base64 AES ciphertext and decrypted with the key
     * from NativeManager. A null result is only logged, and a parse failure is swallowed, so
     * controlConfig keeps whatever it held before.
     */
    private void parseCloudConfig(String controlRes) {
        //json数据的加密控制
        if (!StringUtil.isJSONValid(controlRes)) {
            controlRes = AESUtil.decryptFromBase64(controlRes, NativeManager.getInstance().getKey());
        }
        if(controlRes != null){
            LogUtil.i(tag, String.format("controlRes=%s",controlRes));
            try {
                JSONObject jsonObject = new JSONObject(controlRes);
                if (controlConfig.parseJson(jsonObject)) {
                    LogUtil.i(tag, "parse control config ok");
                } else {
                    LogUtil.i(tag, "parse control config fail");
                }
            }catch (Exception e){e.printStackTrace();}
            //云控任务开关
            if(controlConfig.getTaskAvailable()){
                LogUtil.i(tag, "start enq task");
            }
            //云控qos开关
            if(controlConfig.getQosAvailable()) {
                LogUtil.i(tag, "clear qos record");
                QosService.getInstance().clearHistoryQos();
            }
        } else {
            LogUtil.i(ConfigConsts.LOG_TAG,"controlRes is null");
        }
    }

    /** 简单的提交 */
    public void localTaskApi(String param) {
        // Uses the callback registered through registerCallback; if none was registered, the
        // overload below logs and does nothing.
        localTaskApi(param, this.signalPipeCallback);
    }

    /**
     * A null callback stops here; otherwise the parameter string and callback go to
     * LocalTaskFactory to be run.
     */
    public void localTaskApi(String param, VmpCallback callback) {
        if(callback == null){
            LogUtil.e(ConfigConsts.LOG_TAG,"the callback is null, maybe you should register first or ple check the code!");
            return;
        }
        LocalTaskFactory.start2Execute(param,callback);
    }

    /**
     * Same dispatch as localTaskApi: it uses the registered callback, and the overload below hands
     * the work to the same LocalTaskFactory call.
     */
    public void localTaskTapd(String param) {
        localTaskTapd(param, this.signalPipeCallback);
    }

    public void localTaskTapd(String param, VmpCallback callback) {
        if(callback == null){
            LogUtil.e(ConfigConsts.LOG_TAG,"the callback is null, maybe you should register first or ple check the code!");
            return;
        }
        LocalTaskFactory.start2Execute(param,callback);
    }

    /**
     * Needs the local-monitor control flag, otherwise it returns ERROR_CONFIG_FUNC_CLOSE. The QoS
     * request is started in the background and can quietly do nothing; the returned code comes
     * from the ping monitor alone.
     */
    public int startLocalMonitor(String ip,String host,VmpCallback callback){
        //检查控制配置
        if (!controlConfig.getLocalMonitorAvailable()) {
            LogUtil.i(ConfigConsts.LOG_TAG,"localMonitor功能未打开");
            return ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
        }

        startQos(ip);

        if (pingMonitorInstance == null){
            pingMonitorInstance = new PingMonitor();
        }
        return pingMonitorInstance.startMonitor(ip,host,callback);
    }

    /**
     * Cancels all QoS entries, then returns the ping monitor's stop code, or
     * ERROR_CONFIG_FUNC_CLOSE when no monitor is running.
     */
    public int stopLocalMonitor(){
        stopQos("");
        if (pingMonitorInstance != null){
            int rt = pingMonitorInstance.stopMonitor();
            pingMonitorInstance = null;
            return rt;
        }
        return ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
    }

    //默认的QoS调用接口
    public void startQos(String ip) {
        // The checks below run on the calling thread and each ends the call with only a log line:
        // an IP shorter than 4 characters (for example "1.1"), QoS disabled, no QoS config, an
        // empty QoS type, or a network that is not 4G or 5G.
        if(ip == null || ip.length() < 4){
            LogUtil.e(ConfigConsts.LOG_TAG,"invalid host");
            return;
        }

        if(!getInstance().getControlConfig().getQosAvailable()) {
            LogUtil.i(ConfigConsts.LOG_TAG,"qosService功能无法开启，qos云控未开启");
            return;
        }

        if(getInstance().getControlConfig().getQosConfig() == null){
            LogUtil.i(ConfigConsts.LOG_TAG,"qosService功能无法开启，qos配置获取失败");
            return;
        }

        if(getInstance().getControlConfig().getQosConfig().getQosType().equals("")){
            LogUtil.i(ConfigConsts.LOG_TAG,"qosService功能无法开启，qosType为空");
            return;
        }

        // Refreshed here so the 4G or 5G check uses the current network and not the value left by
        // the last task.
        getInstance().refreshNetworkInfo();
        if(!getInstance().netaccesstype.equals("4G") && !getInstance().netaccesstype.equals("5G")){
            LogUtil.i(tag,"qosService功能无法开启，当前没有使用4G或者5G网络");
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                String qosType = getInstance().getControlConfig().getQosConfig().getQosType();
                // "ctcc4G" continues only if the security token refresh succeeds; unknown types
                // end the thread with a log line.
                switch(qosType){
                    case "ctcc4G":
                        if(!QosService.getInstance().refreshSecurityToken()){
                            LogUtil.i(ConfigConsts.LOG_TAG,"qosService功能无法开启，当前没有使用电信4G网络");
                            return;
                        }
                        LogUtil.i(ConfigConsts.LOG_TAG,"qosService功能开启，qosType:["+qosType+"], 当前正在使用电信4G网络");
                        break;

                    // No break here: "qCloud" refreshes the token, ignores the result, then falls
                    // through to the "cmcc4G" log line and continues.
                    case "qCloud":
                        QosService.getInstance().refreshSecurityToken();
                    case "cmcc4G":
                        LogUtil.i(ConfigConsts.LOG_TAG,"qosService功能开启，qosType:["+qosType+"]");
                        break;
                    default:
                        LogUtil.i(ConfigConsts.LOG_TAG,"qosService功能无法开启，qosType:["+qosType+"] is incorrect");
                        return;
                }


                //先清理掉自己的监控，后续request成功会再次设置
                QosService.getInstance().clearQosByIp(ip);

                //获取qos时，需要带的探测数据
                ArrayList<String> listNetData_qos = new ArrayList<>();
                HashMap<String, String> map = new HashMap<>();
                int duration = 0;
                ArrayList<String> listReferIp = new ArrayList<>();
                HashMap<String, String> qosIp_Map = new HashMap<>();//key为服务器下发的ip，value为服务器下发的instance_id

                // Probes only when detection is on and both frequency and duration are positive.
                // The interval is integer duration / frequency. Example: 1000 and 3 give 333; 2
                // and 5 give 0, and no ping is sent.
                if(getInstance().getControlConfig().getQosConfig().isDetect()
                        && getInstance().getControlConfig().getQosConfig().getDetectFreq() > 0
                        && getInstance().getControlConfig().getQosConfig().getDetectDuration() > 0){
                    try {
                        int interval = getInstance().getControlConfig().getQosConfig().getDetectDuration() / getInstance().getControlConfig().getQosConfig().getDetectFreq();
                        if (interval > 0){
                            String NetData = NativeManager.getInstance().ping(ip, "123456789012345678".getBytes(),
                                    interval, getInstance().getControlConfig().getQosConfig().getDetectFreq(), getInstance().getControlConfig().getQosConfig().getDetectTimeout());
                            listNetData_qos.add(NetData);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        LogUtil.e(tag,String.format("prepare netData error:%s", e.toString()));
                    }
                }

                ArrayList<String> listReq_ip = new ArrayList<>();
                listReq_ip.add(ip);
                map.put("netaccesstype", getInstance().netaccesstype);
                map.put("ip", listReq_ip.toString());
                map.put("netData", listNetData_qos.toString());
                map.put("dbm", "");
                map.put("cid", "");

                QosStrategyReq enquiryReq = new QosStrategyReq(listReq_ip,listNetData_qos,null);
                HttpUtil HttpUtil = new HttpUtil();
                HttpUtil.setmConnectTimeout(10000);
                HttpUtil.setmReadTimeout(10000);
                // 10 s connect and read timeouts; the body comes from QosStrategyReq built from
                // the IP and the probe data.
                String ret = HttpUtil.post(
                        String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(), "enq/startQos"),
                        enquiryReq.generatePostParam());
                String uuid = "", qosTag = "";
                // A null response is reported with ERROR_HTTP_RESP_NULL and ends the thread; the
                // callback is not notified.
                if (ret == null) {
                    map.put("eventcode", ErrorCode.ERROR_HTTP_RESP_NULL.getKeyStr());
                    ReportBase.report("qosInfo", map);
                    LogUtil.e(tag, "enq qos server response is null");
                    return;
                }
                LogUtil.i(tag, "enq qos server response is " + ret);

                //解析服务返回值
                try {
                    JSONObject jsonObject = new JSONObject(ret);
                    // With a non-zero code or no data, uuid and tag stay "" and duration stays 0,
                    // so addQosInfo is skipped below, but the callback and a success report still
                    // follow.
                    if (jsonObject.has("code") && jsonObject.getInt("code") == 0) {
                        if (jsonObject.has("data")) {
                            //qos uuid
                            uuid = jsonObject.getJSONObject("data").getString("uuid");

                            //qos tag
                            qosTag = jsonObject.getJSONObject("data").getString("tag");

                            //qos Duration，最大保持1小时
                            duration = jsonObject.getJSONObject("data").getInt("qosDuration");
                            // Keeps values from 1 to 3600 seconds and replaces anything else with
                            // 3600. Example: 600 stays, while 0 or 7200 become 3600.
                            duration = (duration <= 3600 && duration >= 1)?duration:3600;

                            //qos服务器返回的探测ip列表
                            JSONArray referIp = jsonObject.getJSONObject("data").getJSONArray("referIp");
                            for (int i = 0; i < referIp.length(); i++) {
                                String result = referIp.getString(i);
                                // Entries that are not IPv4 addresses are dropped from the refer
                                // list.
                                if (NetUtil.isIPv4(result)) {
                                    listReferIp.add(result);
                                }
                            }

                            //qos服务器返回的ip与instance_id的对应关系
                            JSONObject qosIp = jsonObject.getJSONObject("data").getJSONObject("qosIpInstanceIdMap");
                            Iterator<String> it = qosIp.keys();
                            while (it.hasNext()) {
                                String key = it.next();
                                try {
                                    // A bad entry is logged and skipped; the other IP-to-instance
                                    // pairs are kept.
                                    qosIp_Map.put(key, qosIp.getString(key));
                                } catch (JSONException e) {
                                    LogUtil.e(ConfigConsts.LOG_TAG, String.format("parse qosIpInstanceMap failed:%s", e.toString()));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.i(tag, String.format("parse qos server response failed:%s", e.toString()));
                    map.put("eventcode", ErrorCode.ERROR_HTTP_RESP_INVALID.getKeyStr());
                    ReportBase.report("qosInfo", map);
                    return;
                }
                // Stored even when empty, which happens when the server answers with a non-zero
                // code.
                QosService.getInstance().setQosEventId(ip, uuid);
                QosService.getInstance().setQosEventTag(qosTag);
                map.put("qosUuid", uuid);
                map.put("qosIp", qosIp_Map.keySet().toString());
                map.put("qosDuration", String.valueOf(duration));
                map.put("qosReferIp", listReferIp.toString());
                map.put("qosTag", qosTag);

                //返回给上层，关于qos的状态信息
                JSONObject sysQosRet = new JSONObject();
                JSONObject qosInfoJson = new JSONObject();
                try {
                    qosInfoJson.put("qosState",QosService.getInstance().isQosByDevice());
                    qosInfoJson.put("qosStartUnixTimestamp", 0);
                    qosInfoJson.put("qosDuration", "");
                    qosInfoJson.put("qosTag", qosTag);
                    qosInfoJson.put("qosUuid",uuid);
                    sysQosRet.put("qosInfo",qosInfoJson);

                    // Requires at least one IP-to-instance pair and a positive duration; the
                    // duration passed on is the server's value after clamping.
                    if (qosIp_Map.size() > 0 && duration > 0) {
                        //需用服务端给的duration
                        ArrayList<String> qosSuccessList = QosService.getInstance().addQosInfo(qosIp_Map, duration);
                        if(qosSuccessList != null) {
                            map.put("qosRes",qosSuccessList.toString());
                        }
                        if(qosSuccessList == null || qosSuccessList.size() < 1){
                            LogUtil.i(tag, "none ip has been qos");
                        } else {
                            qosInfoJson.put("qosState", QosService.getInstance().isQosByDevice());
                            qosInfoJson.put("qosStartUnixTimestamp", System.currentTimeMillis() / 1000);
                            qosInfoJson.put("qosDuration", duration);
                            sysQosRet.put("qosInfo",qosInfoJson);

                            //检测已经操作成功的ip
                            if (qosSuccessList.size() == 1 && qosSuccessList.get(0).compareToIgnoreCase(ip) == 0) {
                                LogUtil.i(tag, "qosed ip has been monitored");
                            }
                        }
                    }
                } catch (Exception jex) {
                    jex.printStackTrace();
                    LogUtil.i(tag,"Exception:"+jex.toString());
                }

                // Notified whether or not any IP got QoS; the JSON carries the device state and
                // the uuid and tag.
                if(TransceiverManager.getInstance().signalPipeCallback != null) {
                    TransceiverManager.getInstance().signalPipeCallback.notifySystemInfo(sysQosRet.toString());
                }
                map.put("eventcode", ErrorCode.SUCCESS.getKeyStr());
                ReportBase.report("qosInfo", map);
            }
        }).start();
    }

    /**
     * Does nothing when QoS is disabled. Otherwise a new thread cancels every QoS entry and, if a
     * callback is registered, sends a JSON object with zeroed time and duration and empty tag and
     * uuid.
     */
    public void stopQos(String ip) {
        if(!getInstance().getControlConfig().getQosAvailable()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                //清理所有的qos监控
                QosService.getInstance().cancelQosAll();

                if(TransceiverManager.getInstance().signalPipeCallback != null) {
                    //提供当前qos状态回调
                    JSONObject sysQosRet = new JSONObject();
                    JSONObject qosInfoJson = new JSONObject();
                    try {
                        qosInfoJson.put("qosState",QosService.getInstance().isQosByDevice());
                        qosInfoJson.put("qosStartUnixTimestamp",0);
                        qosInfoJson.put("qosDuration",0);
                        qosInfoJson.put("qosTag","");
                        qosInfoJson.put("qosUuid","");
                        sysQosRet.put("qosInfo",qosInfoJson);
                        TransceiverManager.getInstance().signalPipeCallback.notifySystemInfo(sysQosRet.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.i(tag,"Exception:"+e.toString());
                    }
                }
            }
        }).start();
    }

    /**
     * Uses a new IpInfoQuery for each call; the result is delivered through the callback.
     */
    public void queryIpInfo(String ipAddr, VmpCallback callback){
        IpInfoQuery ipInfoQuery = new IpInfoQuery();
        ipInfoQuery.queryIpOperatorAndAttribution(ipAddr,callback);

    }

    /**
     * 检测网络延时信息
     * @param param
     * @param listener
     */
    public int detectNetDelayInfo(final NetworkInfoParam param, final NetworkInfoCallback listener) {

        // This copy of the session id is only logged; the thread reads its own from paramTemp.
        String sessionID = "";

        //检查初始化状态
        if (mContext == null){
            LogUtil.e(tag,"[TransceiverManager.detectNetDelayInfo]please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        sessionID = param.getLocalSessionId();

        LogUtil.i(tag,String.format("[TransceiverManager.detectNetDelayInfo]localSessionID is %s",sessionID));

        ArrayList<String> iplist = new ArrayList<String>();
        //检查ip列表，如果为空则使用默认ip（内置域名解析到的ip）开始探测
        if (param.getIps() == null || param.getIps().size() == 0 ){
            LogUtil.i(tag,"[TransceiverManager.detectNetDelayInfo]use inner url to start detect");
            //检查内置域名是否有效,如果无效，不能继续后面检测，终止
            if (this.rttDomain != null && this.rttDomain.length() >= 5){

                try {
                    LogUtil.i(tag,String.format("[TransceiverManager.detectNetDelayInfo]use inner url to start detect:%s",this.rttDomain));
                    InetAddress[] ias = InetAddress.getAllByName(this.rttDomain);
                    if (ias != null) {
                        LogUtil.i(tag,String.format("[TransceiverManager.detectNetDelayInfo]getAllByName size is %d",ias.length));
                        for (InetAddress ia:
                             ias) {
                            iplist.add(ia.getHostAddress());
                        }
                    } else {
                        LogUtil.i(tag, "[TransceiverManager.detectNetDelayInfo]getAllByName size is null");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            } else {
                LogUtil.e(tag,"[TransceiverManager.detectNetDelayInfo]please set rttDomain first");
                return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
            }

        } else {
            iplist = param.getIps();
        }

        // Rebuilt with the resolved IP list in place of the caller's; the detection thread reads
        // only this object.
        final NetworkInfoParam paramTemp = new NetworkInfoParam.Builder()
                .count(param.getCount())
                .duration(param.getDuration())
                .ips(iplist)
                .size(param.getSize())
                .sotimeout(param.getSotimeout())
                .waittime(param.getWaittime())
                .localSessionId(param.getLocalSessionId())
                .build();

        //参数限制
        if (paramTemp.getIps().size() > 50 | paramTemp.getIps().size() == 0){
            LogUtil.e(tag,"[TransceiverManager.detectNetDelayInfo]ip list must between 1-50");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        if (paramTemp.getSize() > 1000 | paramTemp.getSize() < 32){
            LogUtil.e(tag,"[TransceiverManager.detectNetDelayInfo]pkg size must between 32-1000");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        if (paramTemp.getCount() > 20000 | paramTemp.getCount() < 0){
            LogUtil.e(tag,"[TransceiverManager.detectNetDelayInfo]pkg count must between 0-20000");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        if (paramTemp.getWaittime() > 100000 | paramTemp.getWaittime() < 2000){
            LogUtil.e(tag,"[TransceiverManager.detectNetDelayInfo]waittime must between 2000-100000");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        if (paramTemp.getSotimeout() > 1500 | paramTemp.getSotimeout() < 1){
            LogUtil.e(tag,"[TransceiverManager.detectNetDelayInfo]sotime must between 1-1500");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        // Cleared before the thread starts so a cancel left over from an earlier run does not stop
        // this one.
        isDetectDelayCancelFlag = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                //需要上报到控制台的
                HashMap<String, String> map = new HashMap<>();
                String sessionID = paramTemp.getLocalSessionId();

                TransceiverManager.getInstance().rttEventId= sessionID;
                map.put("event_id", sessionID);
                map.put("event_type", "detect");
                map.put("client_type", "INET4");
                map.put("client_iptype", "4");
                map.put("client_addr", "");//由检测的结果得出
                map.put("network_type",NetUtil.getNetworkState(TransceiverManager.getInstance().getAppContext()));
                map.put("size", paramTemp.getSize()+"");
                map.put("count", paramTemp.getCount()+"");
                map.put("duration", paramTemp.getDuration()+"");
                map.put("sotimeout", paramTemp.getSotimeout()+"");

                map.put("method", "udp");
                //判断ICMP支持状态
                if (NetworkInfo.icmpAvailable) {
                    map.put("method", "icmp");
                }
                ArrayList<NetworkInfo> listRet = new ArrayList<>();
                ArrayList<Object> resultList = new ArrayList<>();
                StringBuilder detailBuilder = new StringBuilder();
                boolean delayNotified = false;

                //测试前准备数据信息
                long startTime = System.currentTimeMillis();
                int detectEvtCode = ErrorCode.SUCCESS.getKey();

                try {

                    //开始网络探测
                    for (String ip : paramTemp.getIps()) {
                        NetworkInfo networkInfo = new NetworkInfo(ip, paramTemp.getSize(), paramTemp.getCount(), paramTemp.getDuration(),paramTemp.getSotimeout());
                        networkInfo.startDelayDetect();
                        LogUtil.i(ConfigConsts.LOG_TAG,"[TransceiverManager.detectNetDelayInfo]startDetect "+ip);
                        listRet.add(networkInfo);
                    }

                    //等待 探测 任务完成
                    for (int i = 0; i < paramTemp.getCount() * 100; i++) {

                        //检测停止标志
                        if (TransceiverManager.getInstance().isDetectDelayCancelFlag){
                            LogUtil.i(ConfigConsts.LOG_TAG,"[TransceiverManager.detectNetDelayInfo] detect task has been canceled, must stop and quit this task");
                            for (NetworkInfo nit : listRet){
                                LogUtil.i(ConfigConsts.LOG_TAG,String.format("[TransceiverManager.detectNetDelayInfo] someone is to cancel this task, to stop delay detect %s",nit.getIp()));
                                nit.stopDelayDetect();
                            }
                            return;
                        }

                        //主动到点停止任务
                        long tmpTime = System.currentTimeMillis();
                        // Stops 200 ms before the waittime. Example: with waittime 5000, probes
                        // stop once 4800 ms or more have passed, and the listener gets the partial
                        // results.
                        if (tmpTime-startTime + 200 >= paramTemp.getWaittime()){
                            for (NetworkInfo nit : listRet){
                                LogUtil.i(ConfigConsts.LOG_TAG,String.format("[TransceiverManager.detectNetDelayInfo] beyond waittime, to stop delay detect %s",nit.getIp()));
                                nit.stopDelayDetect();
                            }
                            if (listener != null){
                                // The cancel flag is checked again just before the callback so a
                                // cancel issued during the stop loop suppresses it.
                                if (!TransceiverManager.getInstance().isDetectDelayCancelFlag){//回调通知之前再检查一下
                                    LogUtil.i(ConfigConsts.LOG_TAG,"[TransceiverManager.detectNetDelayInfo] beyond waittime,but task is not be cancel, do callback anyway");
                                    listener.notifyDelayInfo(listRet);
                                    delayNotified = true;
                                }
                            }
                            LogUtil.i(ConfigConsts.LOG_TAG,"[TransceiverManager.detectNetDelayInfo] beyond waittime,must stop and quit this task");
                            break;
                        }

                        //判断是否探测ip已经完成，完成了则退出循环
                        int val = 0;
                        for (NetworkInfo nit:listRet){
                            if (nit.isFinishDetect()){
                                val++;
                            } else {
                                break;
                            }
                        }
                        if (val == listRet.size()) {
                            break;
                        }
                        SystemClock.sleep(20);
                    }

                    //如果收到了停止的标记，则不需要回调了
                    if (TransceiverManager.getInstance().isDetectDelayCancelFlag){
                        LogUtil.i(ConfigConsts.LOG_TAG,"[TransceiverManager.detectNetDelayInfo] detect task has been canceled, must stop and quit this task");
                        return;
                    }
                    //回调给上层的探测结果
                    if (listener != null && !delayNotified) {
                        LogUtil.i(ConfigConsts.LOG_TAG, "[TransceiverManager.detectNetDelayInfo] task is done, do callback nomal");
                        listener.notifyDelayInfo(listRet);
                    }else if (listener == null) {
                        LogUtil.i(ConfigConsts.LOG_TAG,"[TransceiverManager.detectNetDelayInfo] no callback");
                    }
                    for (NetworkInfo nit : listRet) {
                        //添加探测结果
                            resultList.add(nit.generateResult());
                            if (nit.getClientIp().length() > 7) {
                                map.put("client_addr", nit.getClientIp());
                            }
                            LogUtil.i(tag,"[TransceiverManager.detectNetDelayInfo] client_addr:"+nit.getClientIp());
                        //批量收集日志方式
                        detailBuilder.append(nit.generateDetail());
                    }

                } catch (Exception e) {
                    //如果在这里执行过程中上报失败了
                    detectEvtCode = ErrorCode.ERROR_STATUS_UNSUPPORT.getKey();
                    LogUtil.i(tag,"[TransceiverManager.detectNetDelayInfo] enq control listener func:false");
                }

                long endTime = System.currentTimeMillis();
                //结果入库、上报到控制台
                try {
                    // Cell, signal, Wi-Fi and location fields are sent empty by this method.
                    map.put("cid", "");
                    map.put("dbm", "");
                    map.put("wifi", "");
                    map.put("lbs", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //上报到控制台
                map.put("detail", detailBuilder.toString());
                map.put("result", resultList.toString());
                map.put("event_code", String.valueOf(detectEvtCode));
                // Milliseconds from the start of the probes to the end of collection.
                map.put("event_total_time", String.valueOf(endTime - startTime));

                LogUtil.i("ENQSDK",String.format("[detectNetDelayInfo]detectResult:%s",map.toString()));
                ReportBase.report("detect", map);
            }
        }).start();
        // SUCCESS means only that the parameters passed; results arrive later through the listener
        // and the "detect" report.
        return ErrorCode.SUCCESS.getKey();
    }



    /**
     * 检测网络延时和丢包信息
     * @param param
     * @param listener
     */
    public int detectDelayAndPkgLossInfo(final NetworkInfoParam param, final NetworkInfoCallback listener) {

        // Same flow as detectNetDelayInfo with these differences: no rttDomain fallback, no
        // waittime limit and no cancel check. The wait bound is larger, results are not sent in
        // the report, and cell id and signal strength are read from BaseStationManager.
        String sessionID = "";

        //检查初始化状态
        if (mContext == null){
            LogUtil.e(tag,"[TransceiverManager.detectDelayAndPkgLossInfo]please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        sessionID = param.getLocalSessionId();

        LogUtil.i(tag,String.format("[TransceiverManager.detectDelayAndPkgLossInfo]localSessionID is %s",sessionID));



        // The caller's IP list is used as is, so an empty list fails the 1-50 check below.
        final NetworkInfoParam paramTemp = new NetworkInfoParam.Builder()
                .count(param.getCount())
                .duration(param.getDuration())
                .ips(param.getIps())
                .size(param.getSize())
                .sotimeout(param.getSotimeout())
                .waittime(param.getWaittime())
                .localSessionId(param.getLocalSessionId())
                .build();

        //参数限制
        if (paramTemp.getIps().size() > 50 | paramTemp.getIps().size() == 0){
            LogUtil.e(tag,"[TransceiverManager.detectDelayAndPkgLossInfo]ip list must between 1-50");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        if (paramTemp.getSize() > 1000 | paramTemp.getSize() < 32){
            LogUtil.e(tag,"[TransceiverManager.detectDelayAndPkgLossInfo]pkg size must between 32-1000");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        if (paramTemp.getCount() > 20000 | paramTemp.getCount() < 0){
            LogUtil.e(tag,"[TransceiverManager.detectDelayAndPkgLossInfo]pkg count must between 0-20000");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        if (paramTemp.getSotimeout() > 1500 | paramTemp.getSotimeout() < 1){
            LogUtil.e(tag,"[TransceiverManager.detectDelayAndPkgLossInfo]sotime must between 1-1500");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        //检测前使能ICMP
        NetworkInfo.icmpAvailable = true;
        NetworkInfo.lossDetectAvailable = true;


        new Thread(new Runnable() {
            @Override
            public void run() {
                //需要上报到控制台的
                HashMap<String, String> map = new HashMap<>();
                String sessionID = paramTemp.getLocalSessionId();

                TransceiverManager.getInstance().rttEventId= sessionID;
                map.put("event_id", sessionID);
                map.put("event_type", "detect");
                map.put("client_type", "INET4");
                map.put("client_iptype", "4");
                map.put("client_addr", "");//由检测的结果得出
                map.put("network_type",NetUtil.getNetworkState(TransceiverManager.getInstance().getAppContext()));
                map.put("size", paramTemp.getSize()+"");
                map.put("count", paramTemp.getCount()+"");
                map.put("duration", paramTemp.getDuration()+"");
                map.put("sotimeout", paramTemp.getSotimeout()+"");

                map.put("method", "udp");
                //判断ICMP支持状态
                if (NetworkInfo.icmpAvailable) {
                    map.put("method", "icmp");
                }


                ArrayList<NetworkInfo> listRet = new ArrayList<>();

                //测试前准备数据信息
                long startTime = System.currentTimeMillis();
                int detectEvtCode = ErrorCode.SUCCESS.getKey();


                try {

                    //开始网络探测
                    for (String ip : paramTemp.getIps()) {
                        NetworkInfo networkInfo = new NetworkInfo(ip, paramTemp.getSize(), paramTemp.getCount(), paramTemp.getDuration(),paramTemp.getSotimeout());
                        networkInfo.startDelayDetect();
                        LogUtil.i(ConfigConsts.LOG_TAG,"[TransceiverManager.detectDelayAndPkgLossInfo]startDetect "+ip);
                        listRet.add(networkInfo);
                    }

                    //等待 探测 任务完成
                    for (int i = 0; i < paramTemp.getCount() * 1000; i++) {//加大循环防止假死

                        //判断是否探测ip已经完成，完成了则退出循环
                        int val = 0;
                        for (NetworkInfo nit:listRet){
                            if (nit.isFinishDetect()){
                                val++;
                            } else {
                                break;
                            }
                        }
                        if (val == listRet.size()) {
                            break;
                        }
                        SystemClock.sleep(20);
                    }

                    //回调给上层的探测结果
                    if (listener != null) {
                        LogUtil.i(ConfigConsts.LOG_TAG, "[TransceiverManager.detectDelayAndPkgLossInfo] task is done, do callback nomal");
                        listener.notifyDelayInfo(listRet);
                    }else {
                        LogUtil.i(ConfigConsts.LOG_TAG,"[TransceiverManager.detectDelayAndPkgLossInfo] no callback");
                    }

                } catch (Exception e) {
                    //如果在这里执行过程中上报失败了
                    detectEvtCode = ErrorCode.ERROR_STATUS_UNSUPPORT.getKey();
                    LogUtil.i(tag,"[TransceiverManager.detectDelayAndPkgLossInfo] enq control listener func:false");
                }

                long endTime = System.currentTimeMillis();


                //结果入库、上报到控制台
                try {
                        // If the base-station lookup throws, the exception is printed and the cid,
                        // dbm, wifi and lbs keys are left out of the report.
                        String cgiid = BaseStationManager.getInstance().getBaseStation().get("cid");
                        String dbm = BaseStationManager.getInstance().getBaseStation().get("dbm");

                        map.put("cid", cgiid);
                        map.put("dbm", dbm);
                        map.put("wifi", "");
                        map.put("lbs", "");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                //上报到控制台
                map.put("detail", "");
                map.put("result", "");
                map.put("event_code", String.valueOf(detectEvtCode));
                map.put("event_total_time", String.valueOf(endTime - startTime));

                LogUtil.i("ENQSDK",String.format("[TransceiverManager.detectDelayAndPkgLossInfo]detectResult:%s",map.toString()));
                ReportBase.report("detect", map);
            }
        }).start();
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * 检测网络带宽信息
     * @param networkInfoParam
     * @param networkInfoCallback
     */
    public int detectBandwidthInfo(final NetworkInfoParam networkInfoParam, final NetworkInfoCallback networkInfoCallback) {

        //检查初始化状态
        if (mContext == null){
            LogUtil.e(tag,"[TransceiverManager.detectNetBandwidthInfo]please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        //参数限制，带宽检测时，设置一个ip的检测
        if (networkInfoParam.getIps().size() != 1){
            LogUtil.e(tag,"[TransceiverManager.detectNetBandwidthInfo]ip list must be 1");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        // Needs exactly one IP and a duration of 1 to 30000 ms; otherwise ERROR_PARAM_TASK_INVALID
        // is returned before a thread starts.
        if (networkInfoParam.getDuration() > 30000 | networkInfoParam.getDuration() < 1){
            LogUtil.e(tag,"[TransceiverManager.detectBandwidthInfo]duration must between 1-30000");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        // Each run gets a new event id from CosSigUtil. The callback JSON starts as success with
        // bandwidth 0.0, so a run with no measurement still produces a well-formed reply.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> map = new HashMap<>();
                map.put("event_id", CosSigUtil.getUUID());
                map.put("event_type", "detect");
                map.put("client_type", "INET4");
                map.put("client_iptype", "4");
                map.put("client_addr", "");
                map.put("network_type",NetUtil.getNetworkState(TransceiverManager.getInstance().getAppContext()));
                map.put("size", networkInfoParam.getSize()+"");
                map.put("count", networkInfoParam.getCount()+"");
                map.put("duration", networkInfoParam.getDuration()+"");
                map.put("method", "http");
                //测试前准备数据信息
                long startTime = System.currentTimeMillis();
                int detectEvtCode = ErrorCode.SUCCESS.getKey();
                JSONObject callbackResult = new JSONObject(); //回调的数据
                JSONObject callbackData = new JSONObject(); //回调的数据
                try {
                    callbackResult.put("result",true);
                    callbackResult.put("message","OK");
                    callbackData.put("bandwidth",0.0);
                    callbackResult.put("data",callbackData);
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(tag,"[TransceiverManager.detectBandwidthInfo]generate callbackResult error:"+e.toString());
                }
                try {
                    NetworkInfo networkInfo = new NetworkInfo(networkInfoParam.getIps().get(0), networkInfoParam.getSize(), networkInfoParam.getCount(), networkInfoParam.getDuration(),networkInfoParam.getSotimeout());
                    LogUtil.i(ConfigConsts.LOG_TAG,String.format("[TransceiverManager.detectBandwidthInfo]start bandwidth detect %s",networkInfo.getIp()));
                    networkInfo.startBandwidthDetect();
                    // Measures for the duration plus 50 ms, stops, then waits another 50 ms before
                    // reading the average. Example: a duration of 2000 takes about 2100 ms before
                    // the stop.
                    SystemClock.sleep(networkInfoParam.getDuration()+50);
                    networkInfo.stopBandwidthDetect();
                    SystemClock.sleep(50);
                    LogUtil.i(ConfigConsts.LOG_TAG,String.format("[TransceiverManager.detectBandwidthInfo]start get result of bandwidth detect %s",networkInfo.getIp()));
                    callbackData.put("bandwidth",networkInfo.getAvgBandwidth());

                    //上报到console
                    map.put("detail",String.valueOf(networkInfo.getAvgBandwidth()));
                    map.put("result",String.valueOf(networkInfo.getAvgBandwidth()));
                }catch (Exception e){
                    // On failure the callback JSON is switched to result false with the exception
                    // text as message, and the event code becomes ERROR_STATUS_UNSUPPORT.
                    detectEvtCode = ErrorCode.ERROR_STATUS_UNSUPPORT.getKey();
                    LogUtil.i(tag,"[TransceiverManager.detectBandwidthInfo]detect bandwidth error:"+e.toString());
                    try {
                        callbackResult.put("result",false);
                        callbackResult.put("message","detect error:"+e.toString());
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
                // The callback gets a JSON string, success or failure, whenever it is non-null.
                if (networkInfoCallback != null){
                    networkInfoCallback.notifyBandwidth(callbackResult.toString());
                } else {
                    LogUtil.i(tag,"[TransceiverManager.detectBandwidthInfo]networkInfoCallback is null,ip:"+networkInfoParam.getIps().toString());
                }

                long endTime = System.currentTimeMillis();
                map.put("event_code", String.valueOf(detectEvtCode));
                map.put("event_total_time", String.valueOf(endTime - startTime));
                //上报到console
                ReportBase.report("detect", map);
            }
        }).start();
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * 该方法为了支持Bugly上报而提供
     */
    private void initBuglyShareInfo(){
        // Needs the context from initBase. On its own thread it writes the SDK version string
        // under a fixed key into a private SharedPreferences file, using apply(), which writes to
        // disk in the background.
        if(getAppContext() == null){
            LogUtil.i(tag,"please init first");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    SharedPreferences infos = getAppContext().getSharedPreferences(
                            "BuglySdkInfos",
                            Context.MODE_PRIVATE);

                    String key = "YOUR_BUGLY_APP_ID";
                    String value = "1.3.6.1";
                    SharedPreferences.Editor editor = infos.edit();
                    editor.putString(key, value);
                    editor.apply();
                    LogUtil.i(tag, "write bugly shared info ok");
                }catch (Exception e){
                    e.printStackTrace();
                    LogUtil.e(tag,"write bugly shared info err");
                }
            }
        },"transceiverBuglyShared").start();
    }

}
