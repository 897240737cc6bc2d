package com.melvatia.sdk.base.utils;

import android.content.Context;

import com.melvatia.sdk.Logger;

public class GatewayUtils {

    /**
     * 获取以太网网关IP，获取失败时返回0.0.0.0
     */
    public static String getGatewayIp(Context context) {
        String ret = "0.0.0.0";
        try {
            if (context == null) {
                return ret;
            }
            NetworkUtils2.InterfaceInfo interfaceInfo =
                    NetworkUtils2.getInterfaceInfo(context);
            Logger.debug("getRouterTerminalInfo: ethGatewayIp:" + interfaceInfo.ethRoute);
            // A null interfaceInfo or a null route throws here or just above and is caught,
            // returning the fallback.
            if (!interfaceInfo.ethRoute.isEmpty()) {
                ret = interfaceInfo.ethRoute;
            }

            return ret;

        } catch (Throwable e) {
            return ret;
        }
    }

}
