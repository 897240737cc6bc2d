/*
 * Works out a device class level for a given key by matching the device's brand, model, GPU, SoC
 * and memory figures against a QCC config file, and keeps the answer per session and across runs.
 * checkDCLSByQcc is the entry point: it first answers from the in-memory session map. Otherwise it
 * picks a config stream in order: a predownloaded file promoted to the formal files, then the
 * local final file, then an asset copied out as the final file. It parses that stream into a
 * shared judger, and the judger fills the session map for all matched keys at once. A positive
 * level cached on disk by QccCache is the fallback whenever opening, parsing or matching fails,
 * and errors otherwise come back as negative codes, with a background fetch started only while
 * QCCFetcher's session flag is not yet set.
 */
package com.valneria.gpm.qcc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.valneria.gpm.apm.EngineMetaInfoHandler;
import com.valneria.gpm.jni.GPMNativeHelper;
import com.valneria.gpm.utils.DeviceInfoHelper;
import com.valneria.gpm.utils.FileUtil;
import com.valneria.gpm.utils.GPMLogger;
import com.valneria.gpm.utils.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class QccHandler {
    private String mAppId = null;
    private Context mContext = null;
    /**
     * Created on the first check that gets past the AppId and Context guards; it records whether
     * the predownloaded file may be used and starts background fetches.
     */
    private QCCFetcher mQccFetcherOnce = null;
    /**
     * Levels for every key the judger matched in this session; once non-empty, checks are answered
     * from it without touching any file. While it is null or empty it is replaced with a fresh
     * map.
     */
    private Map<String, Integer> mSessionCachedQualityMap = null;
    /**
     * Device description built once by initQccParam and reused by every later judge.
     */
    private QccJudgerMultiVersion.QCCParam mDeviceParam = null;
    /**
     * Parsed config, created on the first check that reaches parsing and kept afterwards; later
     * checks reuse it without parsing again.
     */
    private QccJudgerMultiVersion mJudger = null;
    /**
     * Disk cache of a level per key, read as the fallback level at the start of every check.
     */
    private QccCache mQccCache = null;
    private DeviceInfoHelper mDeviceInfoHelper;



    /**
     * Only stores its inputs and builds the disk cache; no config file is read until the first
     * check.
     */
    public QccHandler(Context context, String appid, DeviceInfoHelper deviceInfoHelper) {
        mContext = context;
        mAppId = appid;
        mQccCache = new QccCache(context);
        mDeviceInfoHelper = deviceInfoHelper;

    }


    /**
     * @param evnVendor  使用环境变量中的vendor，而不是使用egl中获取到的vendor
     * @param evnRender  同上
     */
    private void initQccParam(String evnVendor, String evnRender) {
        // Runs once per object; strings are lowercased with Locale.ENGLISH so matching does not
        // vary with the device locale.
        if (mDeviceParam == null) {
            mDeviceParam = new QccJudgerMultiVersion.QCCParam();

            mDeviceParam.manu = Build.BRAND.trim().toLowerCase(Locale.ENGLISH);
            if (mDeviceParam.manu == null) mDeviceParam.manu = "na";
            mDeviceParam.model = Build.MODEL.trim().toLowerCase(Locale.ENGLISH);
            if (mDeviceParam.model == null) mDeviceParam.model = "na";

            // Vendor and renderer passed in from the environment take priority over the values
            // queried through EngineMetaInfoHandler.
            if (evnVendor != null) {
                mDeviceParam.gpuVendor = evnVendor.trim().toLowerCase(Locale.ENGLISH);
            }
            if (evnRender != null) {
                mDeviceParam.gpuRenderer = evnRender.trim().toLowerCase(Locale.ENGLISH);
            }

            // If either value is missing, both are replaced by the queried pair, so a vendor given
            // alone without a renderer is dropped.
            if (mDeviceParam.gpuVendor == null || mDeviceParam.gpuRenderer == null) {
                EngineMetaInfoHandler.GpuInfo gpuInfo = EngineMetaInfoHandler.getGpuInfo(mContext, false);
                mDeviceParam.gpuVendor = gpuInfo.getVendor().trim().toLowerCase(Locale.ENGLISH);
                mDeviceParam.gpuRenderer = gpuInfo.getRender().trim().toLowerCase(Locale.ENGLISH);
            }

            if (mDeviceParam.gpuVendor == null) mDeviceParam.gpuVendor = "na";
            if (mDeviceParam.gpuRenderer == null) mDeviceParam.gpuRenderer = "na";

            GPMLogger.w(String.format("Vendor: %s, Render: %s", mDeviceParam.gpuVendor, mDeviceParam.gpuRenderer));
//            获取CPU信息
            mDeviceParam.socPlat = GPMNativeHelper.getPlatformInfo();
            // A missing platform string becomes "na" before trimming, so the trim below cannot hit
            // null.
            if (mDeviceParam.socPlat == null) mDeviceParam.socPlat = "na";
            mDeviceParam.socPlat = mDeviceParam.socPlat.trim().toLowerCase(Locale.ENGLISH);

            mDeviceParam.socHardware = DeviceInfoHelper.getHardwareInfo();
            if(mDeviceParam.socHardware == null) mDeviceParam.socHardware = "na";
            mDeviceParam.socHardware = mDeviceParam.socHardware.trim().toLowerCase(Locale.ENGLISH);

            // Rounds the total memory figure up to a multiple of 1024: 3800 gives (3800 + 1023) /
            // 1024 = 4, times 1024 = 4096, while an exact 4096 stays 4096.
            mDeviceParam.ram = ((int)mDeviceInfoHelper.mTotalMem + 1023) / 1024 * 1024;
            mDeviceParam.cpuCore = (int) mDeviceInfoHelper.mCpuCore;
            mDeviceParam.cpuFreq = (int) mDeviceInfoHelper.mMaxCpuFreq;
            mDeviceParam.resolution = 1024;

            GPMLogger.d(mDeviceParam.toString());
        }
    }

    /**
     * Synchronized so concurrent callers share one fetcher, judger and session map. Returns a
     * positive level on success; otherwise a negative code or, where one exists, the positive
     * level stored on disk for the key.
     */
    public synchronized int checkDCLSByQcc(String did, String evnVendor, String evnRender) {
        int qccValue = -1;
        // Older platforms are rejected with -1004 before any state is created.
        if (android.os.Build.VERSION.SDK_INT < 11) {
            GPMLogger.e("SDK_INT less than 11, return 0");
            EventDispatcher.dispatchEvent(1002, "Qcc");
            qccValue = -1004;
            return qccValue;
        }

        GPMLogger.i(Tools.decodeToString(""));
        GPMLogger.i(Tools.decodeToString(""));
        GPMLogger.i(Tools.decodeToString(""));
        GPMLogger.i(Tools.decodeToString(""));

        if (mAppId == null) {
            GPMLogger.e("AppId not set ");
            EventDispatcher.dispatchEvent(1003, "Qcc");
            if (GPMLogger.isDebugMode()) {
                GPMLogger.dispatch(-1, "AppId not set ");
            }
            return -1005;
        }

        if (mContext == null) {
            GPMLogger.e("Context not set ");
            EventDispatcher.dispatchEvent(1004, "Qcc");
            if (GPMLogger.isDebugMode()) {
                GPMLogger.dispatch(-1, "Context not set ");
            }
            return -1006;
        }

        //用于在服务异常的时候兜底 读取等级最后一次的合理值
        int detLevel = mQccCache.readQccValueCache(did);

        //从缓存中读值
        if (mSessionCachedQualityMap != null && !mSessionCachedQualityMap.isEmpty()) {
            // A non-empty map means the judger already ran this session, so a key missing from it
            // would not appear by judging again; the disk level is used if positive, else -1003.
            if (mSessionCachedQualityMap.containsKey(did)) {
                detLevel = mSessionCachedQualityMap.get(did);
                GPMLogger.d("find cached quality " + did + " " + detLevel);
            } else {
                GPMLogger.e("can't find matched config " + did);
                EventDispatcher.dispatchEvent(1011, did);
                if (GPMLogger.isDebugMode()) GPMLogger.dispatch(-1, "can't find matched config " + did);
                //如果缓存的等级是一个合理值 则认为是服务异常 用缓存的等级 否则返回特定错误码
                if (detLevel > 0) {
                    GPMLogger.w("can't find matched domain, but find cached level");
                } else {
                    detLevel = -1003;
                }
            }
            GPMLogger.w("Qcc judge value cached: " + did + " " + detLevel);
            return detLevel;

        } else {
            // Null or empty map: start fresh; judgeDclsBatch fills it further down.
            mSessionCachedQualityMap = new HashMap<String, Integer>();
        }

        // The guards above already returned on a null AppId or Context, so only the missing
        // fetcher decides this.
        if (mQccFetcherOnce == null && mAppId != null && mContext != null) {
            mQccFetcherOnce = new QCCFetcher(mContext, mAppId, "apm_qcc_preonce_cache", "apm_qcc_preonce");
            File preQccFile = mContext.getFileStreamPath("apm_qcc_preonce");
            // The predownloaded file is marked usable only when the random gray check passes and
            // the file is present; otherwise it is ignored on this path.
            boolean enable = checkQccEnable();
            GPMLogger.v("qcc enabled status: " + enable);
            if (enable && preQccFile.exists()) {
                //标记预下载文件可用
                mQccFetcherOnce.setQccFileReady();
            }
        }

        GPMLogger.d("Begin to check device class");
        FileInputStream in = null;
        // Device parameters must exist before judgeDclsBatch uses them near the end.
        initQccParam(evnVendor, evnRender);

        // 首先检查带过来的qcc文件是不是可用
        if (mQccFetcherOnce != null && mQccFetcherOnce.checkQccFileReady() && FileUtil.checkFileExists(mContext, "apm_qcc_preonce")) {

            // The predownloaded file is copied over both the final file, which later checks read,
            // and apm_qcc, which this check reads, then deleted so it is promoted only once; a
            // failed delete is only reported.
            GPMLogger.d("local tmp once file exists");

            //预下载文件复制为正式的QCC文件后删除
            FileUtil.cpFileWithCtx(mContext, "apm_qcc_preonce", "apm_qcc_finally");
            FileUtil.cpFileWithCtx(mContext, "apm_qcc_preonce", "apm_qcc");
            if (!mContext.getFileStreamPath("apm_qcc_preonce").delete()) {
                GPMLogger.e("Delete APM_QCC_FILENAME_PRE_DOWNLOAD file failed");
                EventDispatcher.dispatchEvent(1005, "Qcc");
            }

            //这里在使用预下载文件的时候 也使用正式的QCC文件路径
            GPMLogger.d("Use qcc file");
            try {
                in = mContext.openFileInput("apm_qcc");
            } catch (FileNotFoundException e) {
                GPMLogger.e("open apm_qcc failed ");
                EventDispatcher.dispatchEvent(1006, "Qcc");
            }
        }

        //正常情况下的运行路径
        if (in == null) {
            // Normal path, and also the path taken when apm_qcc could not be opened.
            try {
                GPMLogger.d("Use local finally file");
                in = mContext.openFileInput("apm_qcc_finally");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                GPMLogger.e("open apm_qcc_finally failed");
                EventDispatcher.dispatchEvent(1007, "Qcc");
            }
        }

        //本地文件读取失败 用资源兜底
        if (in == null) {
            // Last resort: the asset named QCC_ plus the AppId overwrites the final file, which is
            // then opened.
            FileUtil.cpAssetFile(mContext, "QCC_" + mAppId, "apm_qcc_finally");
            try {
                in = mContext.openFileInput("apm_qcc_finally");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        //以上的尝试还是无法获得 那只能返回错了
        if (in == null) {
            // No config could be opened: a fetch is started with version 0 if none has run this
            // session, and a positive disk level, if any, is returned instead of -1007.
            if (GPMLogger.isDebugMode()) GPMLogger.dispatch(-1, "QCC_READ_CONFIG_ERROR");
            //并且根据下载的情况检查异步下载尝试
            if (!QCCFetcher.isQccFileFetchInSession && mQccFetcherOnce != null) {
                EventDispatcher.dispatchEvent(1008, "QccFB");
                mQccFetcherOnce.asynFetchQcc(0);
            }
            if (detLevel > 0) {
                GPMLogger.w("open qcc config file error, but find cached value locally");
                return detLevel;
            }
            return -1007;
        }

        //创建 judgeBatch的对象
        if(mJudger == null) {
            //从文件中读取配置
            mJudger = new QccJudgerMultiVersion();
            // Parsing happens only when the judger is first created; when it already exists, the
            // stream opened above is just closed at the end.
            boolean ret = mJudger.parseQccFile(in);

            if (!ret) {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                //缓存的等级是合理值时直接使用
                if (detLevel > 0) {
                    // With a usable disk level the broken file is left in place and a fetch is
                    // started instead of falling back to the asset.
                    GPMLogger.w("parse qcc file error, use cached value");
                    if (GPMLogger.isDebugMode())
                        GPMLogger.dispatch(-1, "parse qcc file error, use cached value");

                    if (!QCCFetcher.isQccFileFetchInSession && mQccFetcherOnce != null) {
                        mQccFetcherOnce.asynFetchQcc(0);
                        EventDispatcher.dispatchEvent(1010, "Qcc3");
                    }
                    return detLevel;
                }
                // Otherwise the judger's state is cleared before the asset copy is parsed into it.
                mJudger.resetContext();
                //资源覆盖本地异常的qcc
                FileUtil.cpAssetFile(mContext, "QCC_" + mAppId, "apm_qcc_finally");

                try {
                    in = mContext.openFileInput("apm_qcc_finally");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    GPMLogger.e("Fallback, cannot find last fallback, " + e.getMessage());
                    in = null;
                }

                // Neither the asset copy nor the final file could be opened after the copy.
                if (in == null) {
                    //资源不能拷贝出来 或者 拷贝来的文件 都已经获取不到了
                    if (!QCCFetcher.isQccFileFetchInSession && mQccFetcherOnce != null) {
                        EventDispatcher.dispatchEvent(1008, "Qcc");
                        // 如果到了这里 却能检测到之本地的QCC文件是异常的那么 要去接口服务才可能有用。
                        mQccFetcherOnce.asynFetchQcc(0);
                    }

                    if (GPMLogger.isDebugMode())
                        GPMLogger.dispatch(-1, "parse last fallback error");

                    if (detLevel > 0) {
                        GPMLogger.w("parse last fallback error, but find cached value");
                        return detLevel;
                    }
                    return -1007;
                } else {
                    // Second and final parse attempt; on failure the judger's own error code is
                    // returned when no positive disk level exists.
                    boolean ret1 = mJudger.parseQccFile(in);
                    if (!ret1) {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        GPMLogger.e("parse file failed");
                        EventDispatcher.dispatchEvent(1009, "Qcc");


                        if (!QCCFetcher.isQccFileFetchInSession && mQccFetcherOnce != null) {
                            mQccFetcherOnce.asynFetchQcc(0);
                            EventDispatcher.dispatchEvent(1010, "Qcc");
                        }

                        if (detLevel > 0) {
                            GPMLogger.w("parse last fallback error, but find cached value");
                            return detLevel;
                        }
                        return mJudger.getErrorCode();
                    }
                }
            }
        }

        // The parsed config's version is passed to the fetch, where the failure paths above pass
        // 0.
        int qccIed = mJudger.getQccVersion();

        //本次会话中没被尝试下载过 就去尝试下载
        if (!QCCFetcher.isQccFileFetchInSession && mQccFetcherOnce != null) {
            mQccFetcherOnce.asynFetchQcc(qccIed);
        }

        // Fills the session map for every key the config matches, not just this one, which lets
        // later calls return straight from the map.
        mJudger.judgeDclsBatch(mDeviceParam, mSessionCachedQualityMap);

        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        // A key the config does not cover gets -1009.
        if (mSessionCachedQualityMap.containsKey(did)) {
            qccValue = mSessionCachedQualityMap.get(did);
        } else {
            qccValue = -1009;
        }

        //如果设备类等级非法 并且缓存等级是合理值 那么用缓存的等级
        if (qccValue > 0) {

            // This method writes only positive levels to the disk cache.
            GPMLogger.d("write to cache: " + did + "  " + qccValue);
            mQccCache.writeQccValueCache(did, qccValue);

        } else if (detLevel > 0) {

            // A non-positive judged level is replaced by a positive disk level, without rewriting
            // the cache.
            GPMLogger.w("Judge value is invalid, but find valid cached value");
            qccValue = detLevel;
        }

        GPMLogger.w("Qcc judge value : " + did + " " + qccValue);
        return qccValue;
    }

    /**
     * Gray switch from the apm_cfg preferences: nextInt(100) yields 0 to 99 and the check passes
     * when that is at most 100 minus qcc_gray. With qcc_gray 30 it passes for 0 to 70, 71 of 100
     * values; with the default 0 it always passes.
     */
    private synchronized boolean checkQccEnable() {
        if (mContext == null) {
            return false;
        }

        Random rand = new Random();
        int randSeed = rand.nextInt(100);

        SharedPreferences prefs = mContext.getSharedPreferences("apm_cfg", Context.MODE_PRIVATE);
        if (prefs == null) {
            GPMLogger.e("apm cfg shared prefs is null");
            return false;
        }

        int qccGrayRate = prefs.getInt("qcc_gray", 0);

        if (randSeed <= 100 - qccGrayRate) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when both strings are present, neither is the literal NA, and the native
     * check returns a value greater than 1.
     */
    public static boolean isEmulator(String env, String envGL) {
        if (env == null || envGL == null) {
            return false;
        }
        if (env.equals("NA") || envGL.equals("NA")) {
            //匹配不成功 无法认定是模拟器
            return false;
        }
        GPMLogger.d("vender : " + env + " renderer:" + envGL);
        int isEmu = GPMNativeHelper.checkEmulator(env, envGL);
        if (isEmu > 1) {
            return true;
        } else {
            return false;
        }
    }
}
