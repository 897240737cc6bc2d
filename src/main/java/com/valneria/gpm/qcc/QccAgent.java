/*
 * Routes device-class checks to one of three handler types, using the context, app id and
 * DeviceInfoHelper fixed at construction. The string and sync paths build a fresh handler on each
 * call, while the Qcc path keeps one QccHandler that is created on first use and then reused.
 * Before the Qcc path queries its handler, it refreshes working copies of the app's asset config
 * in app-private storage when VersionUpdateChecker reports a change or the fallback file is
 * missing. All three entry points lock on this instance, so file refreshes and handler calls never
 * interleave. Failures come back as negative codes.
 */
package com.valneria.gpm.qcc;

import android.content.Context;
import android.content.SharedPreferences;

import com.valneria.gpm.apm.VersionUpdateChecker;
import com.valneria.gpm.utils.DeviceInfoHelper;
import com.valneria.gpm.utils.FileUtil;
import com.valneria.gpm.utils.GPMLogger;

/**
 * Fields are set once by the constructor; mQccHandler stays null until the first checkDCLSByQcc
 * call with a non-null context and app id.
 */
public class QccAgent {
    private DeviceInfoHelper mDeviceInfoHelper;
    private QccHandler mQccHandler;
    private Context mContext;
    private String mAppId;


    public QccAgent(Context context, String appId, DeviceInfoHelper deviceInfoHelper) {
        mContext = context;
        mAppId = appId;
        mDeviceInfoHelper = deviceInfoHelper;
    }

    /**
     * Returns the string handler's result, or -1001 when context or app id is null, in which case
     * event 1000 is also dispatched.
     */
    public int checkDCLSByString(String device, String model, String socInfo, String gpuInfo) {
        synchronized (this) {
            if (mContext != null && mAppId != null) {
                QccHandlerString qccHandlerString = new QccHandlerString(mContext, mDeviceInfoHelper);
                return qccHandlerString.checkDCLSByString(device, model, socInfo, gpuInfo);
            } else {
                GPMLogger.e("QccHandler is null");
                EventDispatcher.dispatchEvent(1000, "handler");
                if (GPMLogger.isDebugMode()) {
                    GPMLogger.dispatch(-1, "QccHandler is null");
                }
                return -1001;
            }
        }
    }

    /**
     * Returns -1001 when context or app id is null, -1002 when any of the three parameters is
     * null, and otherwise the cached handler's result. The file refresh below runs before the
     * parameter check, so it happens even on calls that return -1002.
     */
    public int checkDCLSByQcc(String configName, String socName, String deviceName) {
        synchronized (this) {
            if (mContext != null && mAppId != null) {
                if (mQccHandler == null) {
                    mQccHandler = new QccHandler(mContext, mAppId, mDeviceInfoHelper);
                }

                VersionUpdateChecker versionUpdateChecker = new VersionUpdateChecker(mContext, mDeviceInfoHelper);
                // On a version change the asset "QCC_" plus app id is copied to apm_qcc_finally.
                // apm_qcc_preonce is then deleted and recreated from that copy, so both files
                // match the new asset.
                if (versionUpdateChecker.isVersionUpdated() && mAppId != null) {
                    GPMLogger.v("Version changed, needs to flush cached info and cp files");
                    FileUtil.cpAssetFile(mContext, "QCC_" + mAppId, "apm_qcc_finally");
                    FileUtil.deleteFile(mContext, "apm_qcc_preonce");
                    FileUtil.cpFileWithCtx(mContext, "apm_qcc_finally", "apm_qcc_preonce");
                }
                // A missing fallback file triggers the same two copies. Clearing
                // "apm_qcc_cache_sp" empties the same preferences QccCache uses, so its reads then
                // return the defaults -111111 and 0.
                if (!(mContext.getFileStreamPath("apm_qcc_finally").exists()) && mAppId != null) {
                    GPMLogger.v("can not find fallback file, cp qcc from asset");
                    FileUtil.cpAssetFile(mContext, "QCC_" + mAppId, "apm_qcc_finally");
                    FileUtil.cpFileWithCtx(mContext, "apm_qcc_finally", "apm_qcc_preonce");
                    GPMLogger.d("end cp asset file");
                    SharedPreferences sp = mContext.getSharedPreferences("apm_qcc_cache_sp", Context.MODE_PRIVATE);
                    if (sp != null) {
                        SharedPreferences.Editor editor = sp.edit();
                        // commit writes synchronously, so the cache is already empty before the
                        // handler call below reads it.
                        editor.clear();
                        editor.commit();
                    }
                }

                if (configName != null && socName != null && deviceName != null) {
                    int ret = mQccHandler.checkDCLSByQcc(configName, socName, deviceName);
                    if (GPMLogger.isDebugMode()) {
                        GPMLogger.dispatch(0, "judge device class: " + ret);
                    }
                    return ret;
                } else {
                    GPMLogger.e("Param is null");
                    EventDispatcher.dispatchEvent(1001, "Qcc");
                    if (GPMLogger.isDebugMode()) {
                        GPMLogger.dispatch(-1, "Param is null");
                    }
                    return -1002;
                }
            } else {
                GPMLogger.e("QccHandler is null");
                EventDispatcher.dispatchEvent(1000, "handler");
                if (GPMLogger.isDebugMode()) {
                    GPMLogger.dispatch(-1, "QccHandler is null");
                }
                return -1001;
            }
        }

    }

    /**
     * Checks the context first (-1006), then the app id (-1005), then configName (-7). socName and
     * deviceName are passed on without a null check, and this path does no file refresh.
     */
    public int checkDCLSByQccSync(String configName, String socName, String deviceName) {
        synchronized (this) {
            if (mContext != null) {
                if (mAppId != null) {
                    if (configName == null) {
                        GPMLogger.e("DCLS SYNC, configName is null, return");
                        return -7;
                    } else {
                        QccHandlerSync qccHandlerSync = new QccHandlerSync(mContext, mAppId, mDeviceInfoHelper);
                        return qccHandlerSync.checkDCLSByQccSync(configName, socName, deviceName);
                    }
                } else {
                    GPMLogger.e("DCLS SYNC, appid is null, return");
                    return  -1005;
                }

            } else {
                GPMLogger.e("DCLS SYNC, context is null, return");
                return  -1006;
            }
        }
    }



}
