package com.valneria.gpm.qcc;

import android.content.Context;
import android.os.Build;

import com.valneria.gpm.apm.EngineMetaInfoHandler;
import com.valneria.gpm.jni.GPMNativeHelper;
import com.valneria.gpm.utils.DeviceInfoHelper;
import com.valneria.gpm.utils.GPMLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Judges the device class at once from the local rule file: no fetch, no cache. */
public class QccHandlerSync {
    private final Context mContext;
    private final String mAppId;
    private final DeviceInfoHelper mDeviceInfoHelper;

    public QccHandlerSync(Context context, String appId, DeviceInfoHelper deviceInfoHelper) {
        mContext = context;
        mAppId = appId;
        mDeviceInfoHelper = deviceInfoHelper;
    }

    public int checkDCLSByQccSync(String config, String vendor, String renderer) {
        InputStream in;
        try {
            in = mContext.openFileInput("apm_qcc_finally");
        } catch (IOException e) {
            try {
                in = mContext.getAssets().open("QCC_" + mAppId);
            } catch (IOException e1) {
                GPMLogger.e("DCLS SYNC, no qcc file");
                return -1007;
            }
        }
        try (InputStream rules = in) {
            return judge(rules, config, deviceParam(mContext, mDeviceInfoHelper, vendor, renderer));
        } catch (IOException e) {
            return -1007;
        }
    }

    /** The level of config by the rules in the stream: -1008 when they do not parse, -1009 when none matches. */
    static int judge(InputStream rules, String config, QccJudgerMultiVersion.QCCParam param) {
        QccJudgerMultiVersion judger = new QccJudgerMultiVersion();
        if (!judger.parseQccFile(rules)) {
            return judger.getErrorCode();
        }
        Map<String, Integer> levels = new HashMap<>();
        judger.judgeDclsBatch(param, levels);
        Integer level = levels.get(config);
        return level == null ? -1009 : level;
    }

    /** The device as QccHandler describes it to the judge. */
    static QccJudgerMultiVersion.QCCParam deviceParam(Context context, DeviceInfoHelper info, String vendor,
                                                      String renderer) {
        QccJudgerMultiVersion.QCCParam p = new QccJudgerMultiVersion.QCCParam();
        p.manu = Build.BRAND.trim().toLowerCase(Locale.ENGLISH);
        p.model = Build.MODEL.trim().toLowerCase(Locale.ENGLISH);
        if (vendor != null) {
            p.gpuVendor = vendor.trim().toLowerCase(Locale.ENGLISH);
        }
        if (renderer != null) {
            p.gpuRenderer = renderer.trim().toLowerCase(Locale.ENGLISH);
        }
        if (p.gpuVendor == null || p.gpuRenderer == null) {
            EngineMetaInfoHandler.GpuInfo gpuInfo = EngineMetaInfoHandler.getGpuInfo(context, false);
            p.gpuVendor = gpuInfo.getVendor().trim().toLowerCase(Locale.ENGLISH);
            p.gpuRenderer = gpuInfo.getRender().trim().toLowerCase(Locale.ENGLISH);
        }
        String plat = GPMNativeHelper.getPlatformInfo();
        p.socPlat = (plat == null ? "na" : plat).trim().toLowerCase(Locale.ENGLISH);
        String hardware = DeviceInfoHelper.getHardwareInfo();
        p.socHardware = (hardware == null ? "na" : hardware).trim().toLowerCase(Locale.ENGLISH);
        if (info != null) {
            p.ram = ((int) info.mTotalMem + 1023) / 1024 * 1024;
            p.cpuCore = (int) info.mCpuCore;
            p.cpuFreq = (int) info.mMaxCpuFreq;
        }
        p.resolution = 1024;
        return p;
    }
}
