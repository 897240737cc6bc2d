/*
 * Runs background pre-downloading of packages through BgPreDownloadProxy and decides when it may
 * run and what it may keep on disk. initAndFetchTasks reads the preDownload cloud strategy into
 * mCloudConfig, initialises the proxy with a download directory, asks for new tasks and then trims
 * the default pre-download directory by file age and total size. Downloads are started or stopped
 * by string commands to handleStrCommand and, when whoCtrl is "tgpa", by the app moving between
 * foreground and background. mCloudConfig and mDownloadDir are shared state, and a "setDir" JSON
 * command must arrive before an init call for its directory to be used.
 */
package com.belmeno.mgpa.download;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;

import com.belmeno.mgpa.gradish.BeaconReporter;
import com.belmeno.mgpa.gradish.CloudCtrlConfig;
import com.belmeno.mgpa.gradish.ConfigHolder;
import com.belmeno.mgpa.gradish.LogTagConfig;
import com.belmeno.mgpa.gradish.UrlHelper;
import com.belmeno.mgpa.toolkit.constant.SceneID;
import com.belmeno.mgpa.toolkit.model.DataRecorder;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;
import com.belmeno.mgpa.toolkit.util.ForegroundCallbacks;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.SdkUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * 后台预下载manager
 */
public class BgPreDownloadHelper implements ForegroundCallbacks.Listener
{

    /**
     * Creates the single instance lazily with double-checked locking; because mInstance is
     * volatile, the second null check sees a fully constructed object.
     */
    public static BgPreDownloadHelper getInstance()
    {
        if (mInstance == null)
        {
            synchronized (BgPreDownloadHelper.class)
            {
                if (mInstance == null)
                {
                    mInstance = new BgPreDownloadHelper();
                }
            }
        }
        return mInstance;
    }

    private final static String HOTFIX_ROUTE = "/task/pd_pkg_ver_v3";
    private static volatile BgPreDownloadHelper mInstance = null;
    /**
     * Set only by a "setDir" JSON command; init calls use it only if checkDownloadDir accepts it
     * and otherwise fall back to SdkUtil.getPreDownloadDir().
     */
    private String mDownloadDir;

    public static final String TAG = LogTagConfig.tagPrefix + "-PreDownloadMgr";

    public static final String CMD_START_DOWNLOAD = "start";
    public static final String CMD_START_HOTFIX_DOWNLOAD = "startHotfix";
    public static final String CMD_STOP_DOWNLOAD = "stop";
    public static final String CMD_DESTROY_DOWNLOAD = "destroy";

    public static final String CMD_SET_DOWNLOAD_DIR = "setDir";

    // 预下载关闭广播
    public static final String ACTION_CLOSE_PRE_DOWNLOAD = "intent.ACTION_CLOSE_PRE_DOWNLOAD";

    // last task update time, in seconds
    public static long sLastBgPreDownloadUpdateTime = 0;

    /**
     * Starts as the default config and is replaced only when initAndFetchTasks finds a preDownload
     * strategy, so any whoCtrl or limit check made before that uses the defaults.
     */
    private BgDownloadCloudConfig mCloudConfig = BgDownloadCloudConfig.createDefaultConfig();
    /**
     * Main-looper handler, so listener changes and delayed starts all run on the UI thread, and
     * posts with equal delays run in the order they were posted.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private static final int DELAY_START_TASK = 3;// delay start download task 3ms

    private int getBatteryLevel() {
        // BATTERY_PROPERTY_CAPACITY gives the remaining charge as a percentage, which
        // checkCondition compares with the config's minimum battery.
        BatteryManager batteryManager = (BatteryManager) AppUtil.getAppContext().getSystemService(Context.BATTERY_SERVICE);
        return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    //check download environment,need wifi?enough battery?in main UI scene?
    private boolean checkCondition() {
        // The checks stop at the first failure: battery level first, then Wi-Fi only when the
        // config requires it, then whether the recorded scene is the main UI.
        if (getBatteryLevel() < mCloudConfig.getMinBattery())
        {
            LogUtil.d(TAG, "checkCondition false "+",battery is not enough, limit: " + mCloudConfig.getMinBattery());
            return false;
        }
        if (mCloudConfig.isNeedWifi() && !DeviceUtil.isWifiConnect())
        {
            LogUtil.d(TAG, "checkCondition false, need fail");
            return false;
        }
        if(!isPreDownloadScene()){
            LogUtil.d(TAG, "checkCondition false, not in preDownload scene");
            return false;
        }
        return true;
    }

    // pre-process a JSON command, such as setting the download dir
    private void preProcessCMD(String cmd){
        try
        {
            // Every command passes through here, so plain words such as "start" are not JSON and
            // throw; the catch only logs, and mDownloadDir keeps its value.
            JSONObject jsonObject = new JSONObject(cmd);
            String action = jsonObject.optString("action", "");
            if(!StringUtil.isEmpty(action) && action.equals(CMD_SET_DOWNLOAD_DIR)){
                String dir = jsonObject.optString("dir", "");
                LogUtil.d(TAG, "[preProcessCMD]: set Download dir in: " + dir);
                // The dir is stored without validation; checkDownloadDir tests it later when an
                // init call picks a directory, and an empty value leads to the fallback.
                mDownloadDir = dir;
            }
        }
        catch ( Exception e )
        {
            LogUtil.e(TAG, "parse BgPreDownLoad value error!");
        }
    }

    //检查下载目录是否存在，是否可读写
    private boolean checkDownloadDir(String path){
        // Rejects an empty path, a missing path, a non-directory and a directory the process
        // cannot both read and write; any false result makes callers use the default directory.
        if(StringUtil.isEmpty(path)) {
            LogUtil.e(TAG, "[checkDownloadDir]: path is null.");
            return false;
        }

        File dir = new File(path);
        if(!dir.exists()) {
            LogUtil.e(TAG, "[checkDownloadDir]: dir do not exits.");
            return false;
        }

        if(!dir.isDirectory()) {
            LogUtil.e(TAG, "[checkDownloadDir]: dir is not directory.");
            return false;
        }

        if(!dir.canWrite() || !dir.canRead()) {
            LogUtil.e(TAG, "[checkDownloadDir]: dir can not write or read.");
            return false;
        }

        return true;
    }

    // add foreground listener after a 100ms delay
    private void addForegroundCallbackListener() {
        LogUtil.d(TAG, "[addForegroundCallbackListener]");
        // Registration is posted with a 100 ms delay on the main handler, and removal uses the
        // same delay, so a remove posted after an add runs after it.
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run() {
                ForegroundCallbacks.get(AppUtil.getAppContext()).addListener(BgPreDownloadHelper.this);
            }
        }, 100);
    }

    // remove foreground listener after a 100ms delay
    private void removeForegroundCallbackListener() {
        LogUtil.d(TAG, "[removeForegroundCallbackListener]");
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run() {
                ForegroundCallbacks.get(AppUtil.getAppContext()).removeListener(BgPreDownloadHelper.this);
            }
        }, 100);
    }

    public void cleanFile() {
        // Uses the age limit in milliseconds from the current mCloudConfig.
        cleanFiles(mCloudConfig.getFileOverdueTime());
    }

    // 删除过期文件，与时间相关
    public void cleanFiles(long overdueTime) {
        File dir = new File(SdkUtil.getPreDownloadDir());
        // listFiles returns null when the directory is missing or unreadable, so both null and an
        // empty array mean there is nothing to clean.
        File[] files = dir.listFiles();
        if ((files == null) || (files.length == 0)){
            return;
        }
        for (File file : files) {
            long fileTime = file.lastModified();
            // 过期文件，直接删除
            if((System.currentTimeMillis() - fileTime) >= overdueTime) {
                final boolean result = file.delete();
                LogUtil.d(TAG, "[cleanFiles]: delete file: " + file.getName() + " by overdueTime.");
                // Each deletion attempt is reported with its result and the tag "0", while
                // cleanFilesBySpace uses "1".
                BeaconReporter.report(file, result, "0");
            }
        }
    }

    // 空间不足 删除 一部分文件 , 与空间相关
    public void cleanFilesBySpace(long celling) {
        // A negative ceiling turns the limit off; a ceiling of 0 lets every file be deleted,
        // because any total is at least 0.
        if (celling < 0) {
            LogUtil.d(TAG, "[cleanFilesBySpace]: no limit");
            return;
        }

        File dir = new File(SdkUtil.getPreDownloadDir());
        long totalSize = 0;
        final LinkedList<File> bgPreDownloadFiles = new LinkedList<File>();
        // Only regular files count toward the total, so subdirectories are neither measured nor
        // deleted.
        final  File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile();
            }
        });
        if (files == null || files.length == 0){
            return;
        }

        for( File file : files) {
            bgPreDownloadFiles.add(file);
            totalSize += file.length();
        }

        LogUtil.d(TAG, "[cleanFilesBySpace]: " +
                "totalSize: " + totalSize / 1024 / 1024 + " MB " +
                "celling: " + celling / 1024 / 1024 + " MB");
        // 文件总量比空间阈值大
        if(totalSize >= celling) {
            // 按照 修改时间 给 文件排序
            Collections.sort(bgPreDownloadFiles, new Comparator<File>() {
                @Override
                public int compare(File left, File right) {
                    // Sorts by ascending modification time so the oldest file is deleted first.
                    return Long.compare(left.lastModified(), right.lastModified());
                }
            });

            // 将文件总量削减到阈值 celling 以下
            while (totalSize >= celling) {
                // The loop ends once the total is strictly below the ceiling or the list is empty;
                // for example, files of 50, 30 and 40 MB (oldest first) against a 100 MB ceiling
                // total 120 MB, and deleting the 50 MB file leaves 70 MB and ends the loop.
                File f = bgPreDownloadFiles.pollFirst();
                if (f == null) {
                    break;
                }
                long size = f.length();
                // A file that fails to delete is still taken off the list, but its size stays in
                // the total, so the loop moves on to the next file.
                if (f.delete()) {
                    totalSize -= size;
                    LogUtil.d(TAG, "[cleanFilesBySpace]: delete: " + f.getName());
                    BeaconReporter.report(f, true, "1");
                }
            }

            LogUtil.d(TAG, "[cleanFilesBySpace]: " + "trim to " + totalSize / 1024 / 1024  + " MB");
        }
    }

    // get summary
    public String getBgPreDownload(){
        return BgPreDownloadProxy.getInstance().getBgPreDownload();
    }

    // get cached summary
    public String getBgPreDownloadFromCache(){
        return BgPreDownloadProxy.getInstance().getBgPreDownloadFromCache();
    }

    // check if in main UI scene
    private boolean isPreDownloadScene(){
        // True only when DataRecorder's current scene id equals the main UI scene id.
        return DataRecorder.getCurrentSceneId().equals(SceneID.MAIN_UI.getSceneID());
    }

    // dispatch action of downloader
    public void handleStrCommand(String value){
        LogUtil.d(TAG, "[handleStrCommand]: " + value);

        // 预处理命令 如 设置预下载目录
        preProcessCMD(value);

        // preProcessCMD runs before this gate, so a "setDir" command is stored even when both
        // features are closed; other commands go further only if the plain or the hotfix feature
        // is open.
        if(!DataRecorder.isBgPreDownloadFuncOpen() && !DataRecorder.isBgPreDownloadHotfixFuncOpen()) {
            LogUtil.d(TAG, "[handleStrCommand]: bgPreDownload and hotfix cloudctrl did not open.");
            return;
        }

        if (StringUtil.isEmpty(value)) {
            return;
        }

        // 根据whoCtrl的控制权
        if ((CMD_START_DOWNLOAD.equals(value) ||
                CMD_STOP_DOWNLOAD.equals(value) ||
                CMD_DESTROY_DOWNLOAD.equals(value)) &&
                !"game".equals(mCloudConfig.getWhoCtrl())) {
                // start, stop and destroy commands are obeyed only when whoCtrl is "game";
                // startHotfix skips this check.
                LogUtil.d(TAG, "BgPreDownloadHelper isGameCtrlDownload game ctrl is not open, ple check!");
                return;
        }

        switch (value) {
            case CMD_STOP_DOWNLOAD:
                LogUtil.d(TAG, "Stop bgPreDownload by string command.");
                BgPreDownloadProxy.getInstance().stop();
                break;
            case CMD_START_DOWNLOAD:
                LogUtil.d(TAG, "Start bgPreDownload by string command.");
                BgPreDownloadProxy.getInstance().start();
                break;
            case CMD_DESTROY_DOWNLOAD:
                LogUtil.d(TAG, "destroy bgPreDownload by string command.");
                BgPreDownloadProxy.getInstance().destroy();
                break;
            case CMD_START_HOTFIX_DOWNLOAD:
                LogUtil.d(TAG, "Start bgHotfix by string command.");
                // Hotfix tasks are fetched from the base URL joined with HOTFIX_ROUTE.
                BgPreDownloadProxy.getInstance().startHotfix(UrlHelper.getBaseUrl() + HOTFIX_ROUTE);
                break;
            // JSON commands such as setDir and unknown words fall through here without any action.
            default:
                break;
        }
    }

    // init and fetch hotfix tasks
    public void initAndFetchHotfixTasks(){
        // Only the hotfix switch gates this path, and the init here always passes enable true and
        // role "game", whatever mCloudConfig holds.
        if(!DataRecorder.isBgPreDownloadHotfixFuncOpen()) return;

        String dir = checkDownloadDir(mDownloadDir) ? mDownloadDir : SdkUtil.getPreDownloadDir();
        BgPreDownloadProxy.getInstance().init(true, "game", dir);
        BgPreDownloadProxy.getInstance().startHotfix(UrlHelper.getBaseUrl() + HOTFIX_ROUTE);
    }

    // interface for fetch PreDownLoad task
    public void initAndFetchTasks() {
        CloudCtrlConfig strategy = ConfigHolder.getInstance().config.preDownload;
        // With no preDownload strategy nothing happens: mCloudConfig keeps its earlier value and
        // the proxy is not initialised.
        if (null != strategy) {
            String whoCtrl = strategy.whoCtrl;

            // Hours become milliseconds and megabytes become bytes; for example, spaceLimitMb 500
            // gives 524,288,000 bytes and overdueHours 24 gives 86,400,000 ms.
            mCloudConfig = new BgDownloadCloudConfig(whoCtrl,
                strategy.needWifi,
                strategy.flag,
                strategy.extra,
                strategy.minBattery,
                strategy.overdueHours * 60 * 60 * 1000L,
                DataRecorder.isCallbackFucOpen(),
                DataRecorder.isBgPreDownloadFuncOpen(),
                strategy.spaceLimitMb * 1024L * 1024L,
                strategy.extra2);

            // The proxy gets downloading enabled when the game is in control or Wi-Fi is not
            // required.
            boolean isGameCtrlDownload = "game".equals(mCloudConfig.getWhoCtrl()) || !strategy.needWifi;
            String dir = checkDownloadDir(mDownloadDir) ? mDownloadDir : SdkUtil.getPreDownloadDir();
            // init must come before the task update, because the proxy ignores guarded calls until
            // an init has succeeded; the cleanup below still scans SdkUtil.getPreDownloadDir()
            // even when a custom directory was chosen here.
            BgPreDownloadProxy.getInstance().init(isGameCtrlDownload, mCloudConfig.getWhoCtrl(), dir);

            // interface to fetch tasks
            BgPreDownloadProxy.getInstance().updateBgPreDownloadNewTask();

            // clean file of download
            cleanFiles(mCloudConfig.getFileOverdueTime());

            // limit storage size
            cleanFilesBySpace(mCloudConfig.getSpaceLimitation());

            // Only the "tgpa" role listens for foreground changes, which then start downloads in
            // the background and stop them in the foreground.
            if ("tgpa".equals(mCloudConfig.getWhoCtrl())) {
                addForegroundCallbackListener();
            }
        }
    }

    @Override
    public void onBecameBackground()
    {
        LogUtil.d(TAG, "onBecameBackground");
        // When nothing is left to download, the listener is removed and no start is attempted.
        if(BgPreDownloadProxy.getInstance().isTasksAllFinish()){
            LogUtil.d(TAG, "onBecameBackground BgPreDownloadService do not have download tasks, ctrl by sdk: ");
            removeForegroundCallbackListener();
            return;
        }
        // If the battery, Wi-Fi or scene check fails, nothing is retried until the next move to
        // the background.
        if (checkCondition())
        {
            // delay 3ms to download
            mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    BgPreDownloadProxy.getInstance().start();
                }
            }, DELAY_START_TASK);

        }
    }

    @Override
    public void onBecameForeground()
    {
        LogUtil.d(TAG, "onBecameForeground");
        if(BgPreDownloadProxy.getInstance().isTasksAllFinish()){
            LogUtil.d(TAG, "onBecameForeground BgPreDownloadService do not have download tasks, ctrl by sdk: ");
            removeForegroundCallbackListener();
        }
        // Downloads are stopped on every move to the foreground, including the one that removes
        // the listener.
        BgPreDownloadProxy.getInstance().stop();
    }

    public void preProcess()
    {
        // Asks a running predownload child process to close before registering the callback
        // adapter in this process.
        stopChildProcess();
        BgPreDownloadProxy.getInstance().setCallbackImpl();
    }


    // ask the predownload child process to close
    public void stopChildProcess()
    {
        // The close broadcast is sent only when a child process named "predownload" exists.
        if (AppUtil.hasChildProcess("predownload"))
        {
            LogUtil.d(TAG, "[stopChildProcess]: stop :predownload");
            Intent intent = new Intent();
            intent.setAction(ACTION_CLOSE_PRE_DOWNLOAD);
            AppUtil.getAppContext().sendBroadcast(intent);
        }
    }

    // update new tasks, at most once every 3 hours
    public void updateBgPreDownloadNewTask(){
        if(!DataRecorder.isBgPreDownloadFuncOpen()) {
            LogUtil.d(TAG, "[updateBgPreDownloadNewTask]: bgPreDownload cloud ctrl did not open.");
            return;
        }

        // Allows at most one request per 10,800 seconds; the stamp starts at 0, so the first call
        // passes, and a call 2 hours after the last one is ignored.
        if (System.currentTimeMillis() / 1000 - sLastBgPreDownloadUpdateTime < 60 * 60 * 3)
        {
            // less than last time 3 hours
            return;
        }

        // The stamp is set before the whoCtrl check, so a "none" role still uses up the three-hour
        // window.
        sLastBgPreDownloadUpdateTime = System.currentTimeMillis() / 1000;

        if("none".equals(mCloudConfig.getWhoCtrl())){
            LogUtil.d(TAG, "initAndCheck whoCtrl is none: ");
            return;
        }

        BgPreDownloadProxy.getInstance().updateBgPreDownloadNewTask();
    }
}
