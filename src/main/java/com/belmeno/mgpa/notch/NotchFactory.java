/*
 * Picks the INotchSupport implementation by comparing the lowercased Build.MANUFACTURER with a
 * single vendor string, returns DefaultNotchSupport for every other device, and logs the chosen
 * type.
 */
package com.belmeno.mgpa.notch;

import android.content.Context;
import android.os.Build;

import com.belmeno.mgpa.gradish.DefaultNotchSupport;
import com.belmeno.mgpa.gradish.HuaweiNotchSupport;
import com.belmeno.mgpa.gradish.NotchLogger;

/**
 * 负责生成对应设备的 INotchSupport
 */
public final class NotchFactory {

    /**
     * 根据当前设备创建对应的 {@link INotchSupport} 实例
     *
     * @return INotchSupport
     */
    public static INotchSupport createNotch(Context context) {
        INotchSupport sdk;
        String brand = Build.MANUFACTURER.toLowerCase();

        // Exact equality is required, so a manufacturer string with any extra text takes the
        // default branch.
        if (brand.equals("huawei")) {
            sdk = new HuaweiNotchSupport();
        } else {
            sdk = new DefaultNotchSupport();
        }

        NotchLogger.log("NOTCHSDK_Factory", "Type is " + sdk.getType());

        return sdk;
    }
}
