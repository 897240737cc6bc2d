/*
 * Reports which kind of secondary-card data the device supports as an int code. Only manufacturers
 * containing "VIVO" are checked; all others get -100. The vivo check calls a vendor manager by
 * reflection and maps results to 1 (usable), -2 (authenticated but not usable), -101 (not
 * authenticated) or -1 (exception).
 */
package com.tencent.lolm;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

public class AuxCellularUtils {
    public static final int CAPABILITY_VTURBO_NETWORK_DUAL_DATA_V2 = 0x00000080;

    /**
     * 获取支持那种类型
     * 副卡联网
     */
    public static int GetSupportAuxCellur(Context context) {
        boolean target = Build.MANUFACTURER.toUpperCase().contains("VIVO");

        if (target) {
            // vivo
            return CheckVivoDualCardNetwork(context);
        }
        return -100;
    }


    private static int CheckVivoDualCardNetwork(Context context) {

        try {

            // If reflection fails, invokeVTurboNetworkMethod returns null, and the int cast throws
            // while unboxing it. The catch below turns that into -1.
            int result = (int) invokeVTurboNetworkMethod("checkVTurboNetworkAuthenticated", new Class[]{int.class}, 2);
            Log.i("lgame", "vivoDualCardNetwork:  result:" + result);

            if (result == 0) {
                int getVTurboNetworkDualDataUsable = (int) invokeVTurboNetworkMethod("getVTurboNetworkDualDataUsable", new Class[]{});
                Log.i("lgame", "vivoDualCardNetwork getVTurboNetworkDualDataUsable: " + getVTurboNetworkDualDataUsable);
                if (getVTurboNetworkDualDataUsable == 0) {
                    return 1;
                } else {
                    return -2;
                }
            }

            return -101;
        } catch (Exception e) {


            return -1;
        }
    }

    /**
     * Calls a static method of the vendor class. With no parameter types it looks up the
     * no-argument overload; on any failure it returns null.
     */
    private static Object invokeVTurboNetworkMethod(String methodName, Class[] paramTypes, Object... args) {
        try {
            Class<?> vTurboNetworkManagerClass = Class.forName("android.telephony.vturbo.VTurboNetworkManagerEx");
            Method method;
            if (paramTypes.length > 0) {
                method = vTurboNetworkManagerClass.getDeclaredMethod(methodName, paramTypes);
            } else {
                method = vTurboNetworkManagerClass.getDeclaredMethod(methodName);
            }
            method.setAccessible(true);
            return method.invoke(null, args);
        } catch (Exception e) {

        }
        return null;
    }


}
