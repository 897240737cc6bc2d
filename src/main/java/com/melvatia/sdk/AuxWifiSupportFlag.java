package com.melvatia.sdk;

/**
 * Codes rise with how far the aux wifi check got, from -1 up to 3 when all pass.
 */
public interface AuxWifiSupportFlag {

    /**
     * 当前 MNA 辅助 wifi 功能不支持，原因：     非 wifi 网络
     */
    int MNA_AUX_WIFI_SUPPORT_FLAG_NOT_WIFI = -1;

    /**
     * 当前 MNA 辅助 wifi 功能不支持
     */
    int MNA_AUX_WIFI_SUPPORT_FLAG_NOT_SUPPORT = 0;

    /**
     * 当前 MNA 辅助 wifi 功能还未启用
     */
    int MNA_AUX_WIFI_SUPPORT_FLAG_NOT_ENABLE = 1;

    /**
     * 当前 MNA 辅助 wifi 功能还未连接成功
     */
    int MNA_AUX_WIFI_SUPPORT_FLAG_NOT_CONNECT = 2;

    /**
     * 当前 MNA 辅助 wifi 功能全部检查通过
     */
    int MNA_AUX_WIFI_SUPPORT_FLAG_ALL_PASS = 3;
}
