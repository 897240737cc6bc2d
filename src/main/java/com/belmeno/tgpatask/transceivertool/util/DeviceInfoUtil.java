/*
 * Static device and package checks: whether an su binary exists, whether build properties and the
 * model name look like an emulator, and a package's version name and code read through
 * PackageManager.
 */
package com.belmeno.tgpatask.transceivertool.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.belmeno.tgpatask.transceivertool.report.ReportBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeviceInfoUtil {
    // 检测 su 文件
    private static final String[] suSearchPaths = {
            "/system/bin/",
            "/system/xbin/",
            "/system/sbin/",
            "/sbin/",
            "/vendor/bin/"
    };

    /**
     * Returns true at the first of the five directories that holds a regular file named su, and
     * false if none do.
     */
    public static boolean isRooted(){
        for(String path:suSearchPaths){
            File file = new File(path+"su");
            if (file.isFile() && file.exists()){
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否为模拟器。
     * @return true 表示为模拟器; false 表示为真实设备。
     */
    public static boolean isRunningOnEmulator() {
        // First pass uses substring matches on build fields. These contains checks are
        // case-sensitive, so "Generic" would not match "generic".
        if (Build.BRAND.contains("generic")
                || Build.DEVICE.contains("generic")
                || Build.PRODUCT.contains("sdk")
                || Build.HARDWARE.contains("goldfish")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.PRODUCT.contains("vbox86p")
                || Build.DEVICE.contains("vbox86p")
                || Build.HARDWARE.contains("vbox86")) {

            return true;
        }
        // 收集全量机型关键词
        List<String> key = new ArrayList<>(20);
        // The second pass compares the lower-cased HARDWARE value for equality with these
        // keywords, not as substrings, so "goldfish" matches but "goldfish_arm" does not.
        key.add("ttvm");
        key.add("nox");
        key.add("cancro");
        key.add("intel");
        key.add("vbox");
        key.add("vbox86");
        key.add("vbox86p");
        key.add("android_x86");
        key.add("sdk");
        key.add("emulator");
        key.add("netease");
        key.add("android");
        key.add("goldfish");
        key.add("generic");
        key.add("genymotion");

        if (null != Build.HARDWARE && key.contains(Build.HARDWARE.toLowerCase())) {
            return true;
        }

        // The model string comes from ReportBase, and only the substrings "sdk" and "emulator"
        // count.
        String pName = ReportBase.getInstance().getModel();
        if (null != pName && (pName.contains("sdk") || pName.contains("emulator"))) {
            return true;
        }

        // MANUFACTURER is matched case-sensitively against lower-case words.
        String mFinger = Build.MANUFACTURER;
        if (null != mFinger && (mFinger.contains("emulator") || mFinger.contains("netease"))) {
            return true;
        }

        // This is the last check: a board name containing neither word makes the method return
        // false.
        String bFinger = Build.BOARD;
        return null != bFinger && (bFinger.contains("android")
                || bFinger.contains("goldfish"));


    }

    /**
     * Flag 0 requests only basic package info. A missing package is logged and handled like a null
     * versionName.
     */
    public static String getAPPVersionName(Context context, String packageName) {
        String strVersion = null;
        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo mPackageInfo = pm.getPackageInfo(packageName, 0);
            strVersion = mPackageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.d("can not find app: %s , get version name failed.", new Object[]{packageName});
        }

        // Callers always get a non-null string, which is empty on failure.
        if (null == strVersion) {
            strVersion = "";
        }

        return strVersion;
    }

    /**
     * 获取对应app的versionCode
     */
    public static int getAPPVersionCode(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo mPackageInfo = pm.getPackageInfo(packageName, 0);
            return mPackageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 marks a failed lookup. AppUtil treats 0 as "not fetched yet" and asks again.
            LogUtil.d("can not find app: %s , get version code failed.", packageName);
            return 0;
        }
    }
}
