/*
 * Decides whether the SDK may collect ARP, BSSID, Wi-Fi, cell, mobile and location-based data by
 * combining integer switches read from Config with Android runtime permission checks. Most
 * collection switches are decoded by digit: the units digit, read by checkSwitchPermissionType,
 * limits which RequestType callers may collect, and the tens digit, read by
 * checkPermissionBySwitch, decides whether fine location permission is also needed. Each public
 * check* method reads its own switch and then runs these two steps in that order, stopping at the
 * first failure. Every path fails closed to false, and the reason is logged.
 */
package com.melvatia.sdk.base.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.melvatia.sdk.Config;
import com.melvatia.sdk.Logger;
import com.melvatia.sdk.DeviceInfo2;

import java.io.File;

public class PermissionUtils {

    /**
     * Tells the switch checks how often the caller is asking, so a switch whose units digit is 2
     * or 3 can refuse frequent collection while still allowing a first or on-change read.
     */
    public enum RequestType {
        // 仅需一次
        REQ_TYPE_ONLY_ONCE("REQ_TYPE_ONLY_ONCE"),
        // 仅在变化时需要
        REQ_TYPE_ONLY_CHANGE("REQ_TYPE_ONLY_CHANGE"),
        // 每次请求都要
        REQ_TYPE_ALWAYS("REQ_TYPE_ALWAYS");

        private final String mName;

        RequestType(String name) {
            this.mName = name;
        }

        public String getName() {
            return mName;
        }
    }

    /**
     * ARP is readable only when the ARP switch is exactly 2. On Q and later this is proved by
     * running the neighbour command and requiring exit code 0. Earlier releases instead require
     * that /proc/net/arp exists and can be read.
     */
    public static boolean canReadArp() {
        if (Config.getArpSwitch() != 2) {
            Logger.info("getRouterInfo checkArpReadPermission arp switch not use arp, only icmp");
            return false;
        }
        if (DeviceInfo.VersionInfo.sdkInt >= Build.VERSION_CODES.Q) {
            Process proc = null;
            try {
                proc = Runtime.getRuntime().exec("ip neighbor");
                // The table is read off first, so that a long one cannot fill the pipe and block the command.
                byte[] buf = new byte[4096];
                while (proc.getInputStream().read(buf) != -1) {
                }
                // Waiting first is required, because exitValue throws if the process has not yet
                // ended.
                proc.waitFor();
                if (proc.exitValue() != 0) {
                    Logger.warn("getRouterInfo Q failed to get arp");
                    return false;
                }
            } catch (Exception e) {
                Logger.warn("getRouterInfo Q failed to get arp, exception:" + e);
                return false;
            } finally {
                if (proc != null) {
                    proc.destroy();
                }
            }
        } else {
            File arpFile = new File("/proc/net/arp");
            if (!arpFile.exists()) {
                Logger.warn("getRouterInfo failed to find arp");
                return false;
            }
            if (!arpFile.canRead()) {
                Logger.warn("getRouterInfo failed to read arp");
                return false;
            }

        }
        return true;
    }

    /**
     * Looser than canReadArp: any switch value other than 0, such as 1 or 2, counts as enabled.
     */
    public static boolean isArpEnabled() {
        if (Config.getArpSwitch() == 0) {
            Logger.info("getRouterInfo checkArpReadPermission arp switch close, return 1");
            return false;
        }
        return true;
    }

    /**
     * The same two-step pattern as checkWifiInfoPermission, checkWifiScanPermission,
     * checkPcellPermission and checkMobileInfoPermission, each with its own switch. For example, a
     * switch of 13 with REQ_TYPE_ALWAYS fails at the units digit, whereas 13 with
     * REQ_TYPE_ONLY_CHANGE passes both steps without a location check.
     */
    public static boolean checkBssidPermission(Context context, RequestType type) {
        int switchValue = Config.getBssidSwitch();
        if (!checkSwitchPermissionType("bssid", switchValue, type)) {
            return false;
        }
        return checkPermissionBySwitch(context, "bssid", switchValue);
    }

    public static boolean checkWifiInfoPermission(Context context, RequestType type) {
        int switchValue = Config.getWifiInfoSwitch();
        if (!checkSwitchPermissionType("wifiInfo", switchValue, type)) {
            return false;
        }
        return checkPermissionBySwitch(context, "wifiInfo", switchValue);
    }

    public static boolean checkWifiScanPermission(Context context, RequestType type) {
        int switchValue = Config.getWifiScanSwitch();
        if (!checkSwitchPermissionType("wifiScan", switchValue, type)) {
            return false;
        }
        return checkPermissionBySwitch(context, "wifiScan", switchValue);
    }

    public static boolean checkPcellPermission(Context context, RequestType type) {
        int switchValue = Config.getPcellSwitch();
        if (!checkSwitchPermissionType("pcell", switchValue, type)) {
            return false;
        }
        return checkPermissionBySwitch(context, "pcell", switchValue);
    }

    public static boolean checkPhoneStatePermission(Context context) {
        return isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * A paste switch of 0 blocks storage access before the OS is asked. Any other value falls
     * through to the write-storage grant check.
     */
    public static boolean checkSdCardPermission(Context context) {
        int switchValue = Config.getPasteSwitch();
        if (switchValue == 0) {
            Logger.info("checkSdCardPermission paste switch not open");
            return false;
        }
        return isPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean checkLocationPermission(Context context) {
        return isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Returns false for a units digit of 0 or 4 to 9, and also for negative switches, since Java's
     * remainder keeps the sign (for example, -1 % 10 is -1).
     */
    private static boolean checkSwitchPermissionType(String logName,
                                                     int switchValue,
                                                     RequestType requestType) {
        // 这里只处理个位数，十位交给 checkPermissionBySwitch
        int lastBit = switchValue % 10;
        boolean type = false;
        switch (lastBit) {
            case 1:
                // 任意请求类型都允许
                type = true;
                break;
            case 2:
                // 仅需一次
                if (requestType != RequestType.REQ_TYPE_ONLY_ONCE) {
                    Logger.info("check [" + logName + "] Permission fail, switch allow ONLY_ONCE, curType:" + requestType.getName());
                    return false;
                }
                type = true;
                break;
            case 3:
                // 仅在变化时
                if ((requestType != RequestType.REQ_TYPE_ONLY_CHANGE) &&
                        (requestType != RequestType.REQ_TYPE_ONLY_ONCE)) {
                    Logger.info("check [" + logName + "] Permission fail, switch allow ONLY_ONCE and ONLY_CHANGE, curType:" + requestType.getName());
                    return false;
                }
                type = true;
                break;
            default:
                Logger.info("check [" + logName + "] Permission fail, switch not open");
                break;
        }
        return type;
    }

    public static boolean checkMobileInfoPermission(Context context, RequestType requestType) {
        int switchValue = Config.getMobileInfoSwitch();
        if (!checkSwitchPermissionType("mobileInfo", switchValue, requestType)) {
            return false;
        }
        return checkPermissionBySwitch(context, "mobileInfo", switchValue);
    }

    /**
     * Only 0 is rejected here, because the units digit is never checked for LBS. For example, a
     * switch of 1 has tens digit 0 and so still requires location permission.
     */
    public static boolean checkLbsPermission(Context context) {
        int switchValue = Config.getLbsSwitch();
        if (switchValue == 0) {
            Logger.info("checkLbsPermission lbs switch not open");
            return false;
        }
        return checkPermissionBySwitch(context, "lbs", switchValue);
    }

    public static boolean checkPermissionBySwitch(Context context, String logName, int switchValue) {
        // 十位的数字，一般需要申请【location】权限
        int isLocEnabled = switchValue / 10;
        // Only an exact quotient of 1 (switch values 10 to 19) skips the location check. A value
        // like 113 gives 11 and falls through to the permission check.
        if (isLocEnabled == 1) {
            // 无定位权限也读取
            Logger.info("check [" + logName + ":" + switchValue + "] location permission success, ignore user setting");
            return true;
        } else {
            return checkLocationPermission(context);
        }
    }

    /**
     * Below API 23 (M) permissions are granted at install, so either version source reporting an
     * older level counts as granted. On newer levels the context is asked directly. Any exception
     * leaves the result false.
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        boolean res = false;
        try {
            if ((DeviceInfo.VersionInfo.sdkInt < Build.VERSION_CODES.M) ||
                    (DeviceInfo2.sdkLevel < Build.VERSION_CODES.M)) {
                res = true;
            } else {
                res = (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
            }
        } catch (Exception e) {
            Logger.error("checkPermissionGranted exception:" + e);
        }

        // Only denials are logged, so routine successful checks stay quiet.
        if (!res) {
            Logger.info("checkPermissionGranted of " + permission + ", res:" + res);
        }
        return res;
    }
}
