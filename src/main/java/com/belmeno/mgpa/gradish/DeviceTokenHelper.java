/*
 * Connects the app to an optional device-ID module that is reached only through reflection by
 * class name, so this code compiles and runs whether or not that module is packaged.
 * checkModuleAvailable probes the module's version name and caches a positive answer, and both
 * initDeviceToken and requestOaid return early unless it passes. initDeviceToken hands the module
 * log and OS adapters, while requestOaid asks it for the anonymous device ID and relays the result
 * code and ID to an OaidCallback.
 */
package com.belmeno.mgpa.gradish;

import android.content.Context;
import android.text.TextUtils;

import com.belmeno.mgpa.reflectinterface.IDeviceTokenListener;
import com.belmeno.mgpa.reflectinterface.IDeviceTokenLog;
import com.belmeno.mgpa.reflectinterface.IDeviceTokenOS;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.Reflect;

public abstract class DeviceTokenHelper {

    private static final String logTag = LogTagConfig.tagPrefix + "_DeviceToken";

    /**
     * Only ever latched to true; while it is false, every check repeats the reflective probe.
     */
    private static boolean moduleAvailable = false;

    /**
     * A null or empty version name leaves the result false. Any throwable from the probe, such as
     * a missing class, is swallowed and also leaves it false. Once it is true, later calls return
     * without any reflection.
     */
    public static boolean checkModuleAvailable() {
        try {
            if (moduleAvailable) {
                return true;
            }

            String versionName = fetchVersionName();

            if (TextUtils.isEmpty(versionName)) {
                moduleAvailable = false;
                LogUtil.d(logTag, "device token module is not available!");
            } else {
                LogUtil.d(logTag, "device token module is available, version: " + versionName);
                moduleAvailable = true;
            }
        } catch (Throwable e) {
        }

        return moduleAvailable;
    }

    private static String fetchVersionName() {
        Reflect deviceIDHelperClass = Reflect.onClass("com.belmeno.mgpa.deviceid.DeviceIDHelper").call("getVersionName");
        return (String) deviceIDHelperClass.get();
    }

    /**
     * 初始化DeviceToken服务
     */
    public static void initDeviceToken() {
        if (!checkModuleAvailable()) {
            LogUtil.d(logTag, "device token module is not available!");
            return;
        }

        // These adapters are what the module calls back into; they hold no state and only forward
        // to this app's logging and device-info helpers.
        IDeviceTokenLog log = new IDeviceTokenLog() {
            @Override
            public void print(String msg) {
                LogUtil.i(logTag, msg);
            }

            @Override
            public void debug(String msg) {
                LogUtil.d(logTag, msg);
            }

            @Override
            public void error(String msg) {
                LogUtil.e(logTag, msg);
            }
        };

        IDeviceTokenOS osInfo = new IDeviceTokenOS() {
            @Override
            public String getBrand() {
                return DeviceUtil.getProductBrand();
            }

            @Override
            public String getManufacturer() {
                return DeviceUtil.getProductManufacture();
            }
        };

        // registerTools throws ClassNotFoundException if the module's nested interfaces are
        // absent. That and any other failure is printed and otherwise ignored.
        try {
            DeviceTokenHelper.registerTools(log, osInfo);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取匿名设备Id DeviceToken
     */
    static void requestOaid(Context context, final OaidCallback callback) {
        // When the module is missing, the callback is never invoked, so callers must not block
        // waiting for it.
        if (!checkModuleAvailable()) {
            LogUtil.d(logTag, "device token module is not available!");
            return;
        }

        try {
            DeviceTokenHelper.callGetOaid(context, new IDeviceTokenListener() {
                @Override
                public void onComplete(Object obj, String oaid) {
                    // The module's result object is read reflectively through its field named
                    // code, and that integer is passed on together with the ID unchanged.
                    int retCode = (Integer) Reflect.on(obj).field("code").get();
                    callback.onResult(retCode, oaid);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Each adapter is converted with Reflect.as to an interface class loaded by name from the
     * module, which keeps the module's types out of this class's compile-time dependencies.
     */
    private static void registerTools(IDeviceTokenLog log, IDeviceTokenOS os) throws ClassNotFoundException {
        Object arg1 = Reflect.on(log).as(Class.forName("com.belmeno.mgpa.deviceid.IDeviceIDGetter$LogTool"));
        Object arg2 = Reflect.on(os).as(Class.forName("com.belmeno.mgpa.deviceid.IDeviceIDGetter$OSTool"));
        Reflect.onClass("com.belmeno.mgpa.deviceid.DeviceIDHelper").call("registerTool", arg1, arg2);
    }

    private static void callGetOaid(Context context, IDeviceTokenListener callback) throws ClassNotFoundException {
        Object arg = Reflect.on(callback).as(Class.forName("com.belmeno.mgpa.deviceid.IDeviceIDGetter"));
        Reflect.onClass("com.belmeno.mgpa.deviceid.DeviceIDHelper").call("getOAID", context, arg);
    }
}
