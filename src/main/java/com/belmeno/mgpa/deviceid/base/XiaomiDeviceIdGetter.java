/*
 * Gets the identifier by calling a platform class through reflection. The constructor runs
 * initProvider, which loads the class, creates an instance and looks up getOAID(Context); any
 * failure leaves the later fields null. queryOaidReflectively reports not supported when any field
 * is missing. Otherwise it invokes the method with the Context and maps empty, successful and
 * thrown outcomes to getter results.
 */
package com.belmeno.mgpa.deviceid.base;

import android.content.Context;
import android.text.TextUtils;

import com.belmeno.mgpa.deviceid.DeviceIDResult;
import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.deviceid.utils.LogUtil;

import java.lang.reflect.Method;

public class XiaomiDeviceIdGetter extends BaseIdGetter {
    /**
     * These three fields are set once in the constructor and reused by every query.
     */
    private Object providerInstance;
    private Class providerClass;
    private Method oaidMethod;

    public XiaomiDeviceIdGetter(Context context, IDeviceIDGetter getter) {
        super(context, getter);
        initProvider();
    }

    public void queryOaidReflectively() {
        if (!isReflectionReady()) {
            getter.onComplete(DeviceIDResult.VENDOR_NOT_SUPPORT, null);
            return;
        }
        try {
            // An exception thrown inside the target method arrives wrapped by invoke and, like a
            // failed String cast, is caught as Throwable below.
            String oaid = (String) oaidMethod.invoke(providerInstance, context);
            if (TextUtils.isEmpty(oaid)) {
                getter.onComplete(DeviceIDResult.OAID_GET_NULL, null);
                return;
            }
            getter.onComplete(DeviceIDResult.SUCCESS, oaid);
        } catch (Throwable exception) {
            LogUtil.debug("get device id exception!", exception);
            getter.onComplete(DeviceIDResult.OAID_GET_EXCEPTION, null);
        }
    }

    private boolean isReflectionReady() {
        return providerClass != null && providerInstance != null && oaidMethod != null;
    }

    private void initProvider() {
        try {
            // If a later step throws, earlier fields stay set; for example, providerClass loaded
            // but newInstance failing leaves providerInstance null, so isReflectionReady is false.
            providerClass = Class.forName("com.android.id.impl.IdProviderImpl");
            providerInstance = providerClass.newInstance();
            oaidMethod = providerClass.getMethod("getOAID", Context.class);
        } catch (Exception exception) {
            LogUtil.error("This device is not support for getting xiaomi device id.", exception);
        }
    }
}
