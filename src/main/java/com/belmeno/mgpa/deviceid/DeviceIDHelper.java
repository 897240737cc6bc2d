package com.belmeno.mgpa.deviceid;

import android.content.Context;

import com.belmeno.mgpa.deviceid.base.AsusDeviceIdGetter;
import com.belmeno.mgpa.deviceid.base.CreatorIdGetter;
import com.belmeno.mgpa.deviceid.base.HonorIdGetter;
import com.belmeno.mgpa.deviceid.base.HuaweiIdGetter;
import com.belmeno.mgpa.deviceid.base.MdidIdGetter;
import com.belmeno.mgpa.deviceid.base.MeizuDeviceIdGetter;
import com.belmeno.mgpa.deviceid.base.NubiaDeviceIdGetter;
import com.belmeno.mgpa.deviceid.base.OppoDeviceIdGetter;
import com.belmeno.mgpa.deviceid.base.SamsungDeviceIdGetter;
import com.belmeno.mgpa.deviceid.base.VivoDeviceIdGetter;
import com.belmeno.mgpa.deviceid.base.XiaomiDeviceIdGetter;
import com.belmeno.mgpa.deviceid.base.ZuiIdGetter;
import com.belmeno.mgpa.deviceid.utils.LogUtil;
import com.belmeno.mgpa.deviceid.utils.OSUtil;

/**
 * Entry of the device id module, reached by reflection. getOAID picks the getter of the device's
 * maker; each getter answers through IDeviceIDGetter.onComplete.
 */
public class DeviceIDHelper {
    private static final String VERSION_NAME = "1.0.0";

    public static String getVersionName() {
        return VERSION_NAME;
    }

    public static void registerTool(IDeviceIDGetter.LogTool logTool, IDeviceIDGetter.OSTool osTool) {
        LogUtil.setProxy(logTool);
        OSUtil.setProxy(osTool);
    }

    public static void getOAID(Context context, IDeviceIDGetter getter) {
        try {
            if (context == null) {
                LogUtil.error("context is null, can't get device id.");
                getter.onComplete(DeviceIDResult.OAID_GET_EXCEPTION, null);
                return;
            }
            // Honor is tested before Huawei, since isHuawei is also true on Honor devices.
            if (OSUtil.isHonor()) {
                new HonorIdGetter(context, getter).requestOaid();
            } else if (OSUtil.isHuawei()) {
                new HuaweiIdGetter(context, getter).tryGetIdFromSettings();
            } else if (OSUtil.isXiaomi()) {
                new XiaomiDeviceIdGetter(context, getter).queryOaidReflectively();
            } else if (OSUtil.isVivo()) {
                new VivoDeviceIdGetter(context, getter).queryOaidFromProvider();
            } else if (OSUtil.isOppo()) {
                new OppoDeviceIdGetter(context, getter).fetchOpenId();
            } else if (OSUtil.isSamsung()) {
                new SamsungDeviceIdGetter(context, getter).requestDeviceId();
            } else if (OSUtil.isMeizu()) {
                new MeizuDeviceIdGetter(context, getter).queryOaidFromProvider();
            } else if (OSUtil.isNubia()) {
                new NubiaDeviceIdGetter(context, getter).queryOaidFromClient();
            } else if (OSUtil.isLenovo()) {
                new ZuiIdGetter(context, getter).startZuiService();
            } else if (OSUtil.isASUS()) {
                new AsusDeviceIdGetter(context, getter).startAsusService();
            } else if (OSUtil.isFreemeOS()) {
                new CreatorIdGetter(context, getter).startCreatorService();
            } else if (OSUtil.isCoolpad(context) || OSUtil.isZTE()) {
                new MdidIdGetter(context, getter).startMdidService();
            } else {
                LogUtil.print("this device's maker is not supported to get device id.");
                getter.onComplete(DeviceIDResult.VENDOR_NOT_SUPPORT, null);
            }
        } catch (Throwable e) {
            LogUtil.error("get device id exception!", e);
            getter.onComplete(DeviceIDResult.OAID_GET_EXCEPTION, null);
        }
    }
}
