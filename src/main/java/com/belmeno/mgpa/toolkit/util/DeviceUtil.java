/*
 * Static helpers that read device and process facts from Android build constants, system services
 * and Linux procfs and sysfs text files, and return them as numbers or strings. Raw /proc/meminfo
 * text from getMemInfo feeds the MemTotal and MemFree parsers. CPU usage comes from taking two
 * samples each of total and app CPU jiffies and passing them to calculateCpuRate. Many readers
 * catch their exceptions and return a sentinel such as 0, -1, an empty string, null or true. The
 * class keeps no mutable state; it shares only constant file paths.
 */
package com.belmeno.mgpa.toolkit.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Debug;
import android.text.format.Formatter;
import android.view.Display;
import android.view.WindowManager;

import com.belmeno.mgpa.toolkit.privacy.PrivacyDeviceInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description: device info get util
 */

public class DeviceUtil {

    private static final String TAG = "MGPA-DeviceUtil";


    public static String getYYBManufacturer() {
        return "YYB";
    }

    /**
     * Manufacturer and model are read through PrivacyDeviceInfo, while brand, product and build
     * time come straight from Build.
     */
    public static String getProductManufacture() {
        return PrivacyDeviceInfo.getManufacturer();
    }

    public static String getProductBrand() {
        return Build.BRAND;
    }

    public static String getProductModel() {
        return PrivacyDeviceInfo.getModel();
    }

    public static int getBuildSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getBuildProduct() {
        return Build.PRODUCT;
    }

    public static long getBuildTime() {
        return Build.TIME;
    }


    /**
     * Finds the first "MemTotal:" entry followed by digits and returns that number unconverted, so
     * "MemTotal:  3809532 kB" gives 3809532. Returns 0 when there is no match. Digits above
     * Integer.MAX_VALUE make parseInt throw NumberFormatException, which this method does not
     * catch.
     */
    public static int getTotalMemSize(String memInfo) {
        final Pattern totalMemPattern = Pattern.compile("MemTotal:\\s+(\\d+)\\s*");
        final Matcher totalMemMatcher = totalMemPattern.matcher(memInfo);
        if (totalMemMatcher.find()) {
            String totalMemSize = totalMemMatcher.group(1);
            return Integer.parseInt(totalMemSize);
        }
        return 0;
    }

    /**
     * Same parsing as getTotalMemSize but for the "MemFree:" entry, with 0 when it is absent.
     */
    public static int getFreeMemSize(String memInfo) {
        final Pattern freeMemPattern = Pattern.compile("MemFree:\\s+(\\d+)\\s*");
        final Matcher freeMemMatcher = freeMemPattern.matcher(memInfo);
        if (freeMemMatcher.find()) {
            String freeMemSize = freeMemMatcher.group(1);
            return Integer.parseInt(freeMemSize);
        }
        return 0;
    }

    /**
     * Any exception or null read becomes "", so callers always get a non-null string, and the
     * MemTotal and MemFree parsers then return 0.
     */
    public static String getMemInfo() {
        String memInfo = "";
        try {
            memInfo = FileUtil.getStringFromFile(MEMFILE);
        } catch (Exception e) {
            e.printStackTrace();
            memInfo = null;
        }
        if (memInfo == null) {
            memInfo = "";
        }
        return memInfo;
    }

    public static boolean isRooted() {
        return false;
    }

    /**
     * 在root设备上特殊处理
     */
    public static boolean isAppInstalled(String packageName, Context context) {
        return false;
    }

    public static boolean isYYBSimulator() {
        return false;
    }

    /**
     * 是否是模拟器
     *
     * @return true模拟器，false非模拟器
     */
    public static boolean isRunningOnEmulator() {
        // Each check is a case-sensitive substring test, and one hit is enough. For example, a
        // PRODUCT of "sdk_gphone_x86" contains "sdk" and returns true.
        return (Build.BRAND.contains("generic") ||
                Build.DEVICE.contains("generic") ||
                Build.PRODUCT.contains("sdk") ||
                Build.HARDWARE.contains("goldfish") ||
                Build.MANUFACTURER.contains("Genymotion") ||
                Build.PRODUCT.contains("vbox86p") ||
                Build.DEVICE.contains("vbox86p") ||
                Build.HARDWARE.contains("vbox86"));
    }


    /**
     * Returns true only when an app context exists, there is an active network, and that network's
     * type is TYPE_WIFI. A null context, no active network, another type or any exception all give
     * false.
     */
    public static boolean isWifiConnect() {
        try {
            Context appContext = AppUtil.getAppContext();
            if (appContext != null) {
                ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetInfo != null) {//有网络
                    if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Checks this app's own package. It reports the permission as lacking both when it is not
     * granted and when anything in the lookup throws, for example a null context causing
     * getPackageName to fail.
     */
    public static boolean isLackPermission(String permissionName) {

        Context context;
        try {
            context = AppUtil.getAppContext();
            String pkg = context.getPackageName();
            return context.getPackageManager().checkPermission(permissionName, pkg)
                    != PackageManager.PERMISSION_GRANTED;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * Returns 0 when the package is not installed. Only NameNotFoundException is caught here.
     */
    public static int getAPPVersionCode(Context context, String packageName) {
        int versionCode = 0;

        try {
            versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.debug("can not find app: %s , get version code failed.", packageName);
        }

        return versionCode;
    }

    /**
     * A missing package or a null versionName both give "", so callers never receive null.
     */
    public static String getAPPVersionName(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        String versionName = null;

        try {
            versionName = packageManager.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.debug("can not find app: %s , get version name failed.", packageName);
        }

        if (versionName == null) {
            versionName = "";
        }

        return versionName;
    }

    /**
     * The first line of this file holds the aggregate CPU jiffy counters read by getTotalCpuTime.
     */
    private static final String statfile = "/proc/stat";
    private static final String MEMFILE = "/proc/meminfo";

    /**
     * Arguments come end-first. Returns the CPU delta as a percentage of the total delta: totals
     * 1000→1400 and cpu 50→110 give 60*100/400 = 15.0. Equal totals divide by zero in double
     * arithmetic, giving NaN or Infinity rather than an exception.
     */
    public static double calculateCpuRate(final long totalTimeEnd, final long cpuTimeEnd, final long totalTimeBegin, final long cpuTimeBegin) {
        return ((double) cpuTimeEnd - cpuTimeBegin) * 100.0D / ((double) totalTimeEnd - totalTimeBegin);
    }


    /**
     * Gets total CPU time since boot in jiffies.
     */
    public static long getTotalCpuTime() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(statfile), "utf-8"), 1000);
            String load = reader.readLine();
            String[] toks = null;
            if (load != null) {
                // The aggregate line starts "cpu  " with two spaces, so splitting on a single
                // space gives ["cpu", "", user, nice, ...]. That is why user sits at index 2 and
                // softirq at index 8.
                toks = load.split(" ");
            }
            if (toks != null) {
                long user = Long.parseLong(toks[2]);
                long nice = Long.parseLong(toks[3]);
                long system = Long.parseLong(toks[4]);
                long idle = Long.parseLong(toks[5]);
                long iowait = Long.parseLong(toks[6]);
                long irq = Long.parseLong(toks[7]);
                long softirq = Long.parseLong(toks[8]);
                // Sums user, nice, system, idle, iowait, irq and softirq only; any later columns
                // on the line are ignored. A line with too few tokens throws inside the try and
                // yields -1, while an empty file yields 0.
                return user + nice + system + idle + iowait + irq
                        + softirq;
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "getTotalCpu: exception.");
            return -1;
        } finally {
            CloserUtil.close(reader);
        }
        return 0;
    }


    public static long getAppCpuTime() {
        BufferedReader reader = null;

        try {
            // Per-process stat for the calling process. Take one sample before and one after an
            // interval alongside getTotalCpuTime, then pass both pairs to calculateCpuRate for
            // this app's share.
            String pid = String.valueOf(android.os.Process.myPid());
            reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/" + pid + "/stat"), "utf-8"), 1000);
            String load = reader.readLine();
            String[] toks = null;
            if (load != null) {
                toks = load.split(" ");
            }
            if (toks != null) {
                // Zero-based tokens 13–16 are the 14th–17th stat fields, namely utime, stime,
                // cutime and cstime in jiffies. They are summed so child-process time counts
                // toward the app.
                long utime = Long.parseLong(toks[13]);
                long stime = Long.parseLong(toks[14]);
                long cutime = Long.parseLong(toks[15]);
                long cstime = Long.parseLong(toks[16]);
                return utime + stime + cutime + cstime;
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "getTotalCpu: exception.");
            return -1;
        } finally {
            CloserUtil.close(reader);
        }
        return 0;
    }


    /**
     * 获取CPU核心数目
     */
    public static int getCpuCoreNumFromCpuFileList() {
        try {
            class CpuFilter implements FileFilter {
                @Override
                public boolean accept(File file) {
                    // Pattern.matches needs the whole name to match, so "cpu0" and "cpu12" are
                    // accepted while "cpufreq" and "cpuidle" are not.
                    if (Pattern.matches("cpu[0-9]+$", file.getName())) {
                        return true;
                    }
                    return false;
                }
            }

            // 获取CPU核心数目
            File dir = new File("/sys/devices/system/cpu/");
            // listFiles returns null if the directory cannot be listed. The following length
            // access then throws, and the catch returns 0.
            File[] files = dir.listFiles(new CpuFilter());
            return files.length;
        } catch (Exception e) {
            LogUtil.debug("parse cpu num from cpu list exception. ");
        }

        return 0;
    }

    /**
     * 获取CPU核心数目
     */
    public static int getCpuCoreNumFromFile() {
        try {
            String numStr = FileUtil.readFirstLineFromFile("/sys/devices/system/cpu/possible");
            // The file normally holds a range such as "0-7". substring(2) gives "7" and the result
            // is 8. A single "0" or a list like "0-3,5" fails the regex and returns 0.
            if (numStr != null && numStr.matches("0-[\\d]+$")) {
                return Integer.parseInt(numStr.substring(2)) + 1;
            }
        } catch (Exception e) {
            LogUtil.debug("parse cpu num to int exception. ");
        }
        return 0;
    }

    /**
     * 获取CPU核心当前频率
     */
    public static int getCpuProcessorCurrentFrequency(int coreIndex) {
        try {
            String freqStr = FileUtil.readFirstLineFromFile("/sys/devices/system/cpu/cpu" + coreIndex + "/cpufreq/scaling_cur_freq");
            if (freqStr != null) {
                // scaling_cur_freq is in kHz, so dividing by 1000 gives MHz; 1804800 becomes 1804.
                // A missing file or non-numeric text gives -1.
                return Integer.parseInt(freqStr) / 1000;
            }
        } catch (Exception e) {
            LogUtil.debug("parse cpu freq num to int exception. ");
        }

        return -1;
    }


    /**
     * 获取CPU核心是否在线
     */
    public static boolean getCpuProcessorOnlineStatus(int coreIndex) {
        try {
            String onlineStr = FileUtil.readFirstLineFromFile("/sys/devices/system/cpu/cpu" + coreIndex + "/online");

            if (onlineStr != null) {
                // "0" means offline and any other integer means online. A missing or unreadable
                // file falls through to true, so cores are assumed online by default.
                return Integer.parseInt(onlineStr) != 0;
            }
        } catch (Exception e) {
            LogUtil.debug("parse cpu online to int exception. ");
        }

        return true;
    }

    public static int getAppPSSMem(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks only about this process's pid, so the result array has exactly one entry.
        // getTotalPss reports kilobytes.
        Debug.MemoryInfo[] memoryInfo = manager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
        Debug.MemoryInfo mi = memoryInfo[0];
        return mi.getTotalPss();
    }

    public static int getRunningAppProcessInfo(Context context) {
        int memSize = 0;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> mRunningProcess = activityManager.getRunningAppProcesses();
        // Makes one getProcessMemoryInfo call per listed process and sums their dalvikPrivateDirty
        // values, in kB.
        for (ActivityManager.RunningAppProcessInfo amProcess : mRunningProcess) {
            memSize += activityManager.getProcessMemoryInfo(new int[]{amProcess.pid})[0].dalvikPrivateDirty;
        }
        LogUtil.d(TAG, "getRunningAppProcessInfo: " + memSize);
        return memSize;
    }

    /**
     * Same path as MEMFILE. This constant is the one read by getTotalMemory.
     */
    private static final String meminfo = "/proc/meminfo";

    /**
     * get total memory
     */
    public static String getTotalMemory(Context context) {
        String result = "";
        String str;
        long ram = 0;
        BufferedReader localBufferedReader = null;
        try {
            localBufferedReader = new BufferedReader(new FileReader(meminfo), 8192);
            str = localBufferedReader.readLine();
            if (str == null) {
                // An empty file returns the bare string "0", whereas an exception falls through
                // and formats a zero byte count instead.
                return "0";
            }
            // Reads only the first line, expected to be "MemTotal: N kB", and takes token 1 as the
            // kB count. ram is a long, so the ×1024 on the next line cannot overflow int. For
            // example, 3809532 kB becomes 3900960768 bytes, about 3.9 GB once formatted.
            ram = Integer.valueOf(str.split("\\s+")[1]).intValue();  // 读出的是KB;
            ram *= 1024;
        } catch (Exception e) {
            e.printStackTrace();
            ram = 0;
        } finally {
            CloserUtil.close(localBufferedReader);
        }
        result = Formatter.formatFileSize(context, ram);
        return result;
    }

    /**
     * get available memory
     */
    public static String getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // availMem is in bytes and is rendered as a human-readable size string for the given
        // context.
        return Formatter.formatFileSize(context, mi.availMem);
    }

    public static int getBatteryCapacity() {
        String info = null;
        try {
            // Tries the lowercase "battery" node first and then the capitalized "Battery" one. The
            // text must parse as a plain integer; missing or unparsable content gives -1.
            info = FileUtil.getStringFromFile("/sys/class/power_supply/battery/capacity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (info == null) {
            LogUtil.d(TAG, "getBatteryCapacity: battery/capacity  not exsit.");
            try {
                info = FileUtil.getStringFromFile("/sys/class/power_supply/Battery/capacity");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (info == null) {
            LogUtil.d(TAG, "getBatteryCapacity: Battery/capacity not exsit.");
            return -1;
        }
        int capacity = -1;
        try {
            capacity = Integer.parseInt(info);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return -1;
        }
        LogUtil.d(TAG, "getBatteryCapacity: capacity is " + capacity);
        return capacity;
    }


    public static String getDeviceSupportRefreshRate(Context context) {
        HashSet<Integer> seenSet = getDeviceSupportRefreshRateSet(context);
        // If the rate set is empty, for example because the display lookup failed, Collections.max
        // throws NoSuchElementException to the caller.
        return String.valueOf(Collections.max(seenSet));
    }

    public static int getBatteryTemperature() {

        String temp = null;
        try {
            // Tries four sysfs paths in a fixed order and stops at the first that reads non-null.
            // The integer is returned exactly as stored, without scaling, and -1 means no readable
            // or parsable value.
            temp = FileUtil.getStringFromFile("/sys/class/power_supply/battery/temp");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (temp == null) {
            LogUtil.d(TAG, "getBatteryTemperature: battery/temp not exsit.");
            try {
                temp = FileUtil.getStringFromFile("/sys/class/power_supply/Battery/temp");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (temp == null) {
            LogUtil.d(TAG, "getBatteryTemperature2: Battery/temp not exsit");
            try {
                temp = FileUtil.getStringFromFile("/sys/class/power_supply/battery/batt_temp");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (temp == null) {
            LogUtil.d(TAG, "getBatteryTemperature3: battery/batt_temp not exsit");
            try {
                temp = FileUtil.getStringFromFile("/sys/class/power_supply/Battery/batt_temp");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (temp == null) {
            LogUtil.d(TAG, "getBatteryTemperature3: battery/batt_temp not exsit");
            return -1;
        }

        int intTemp = -1;
        try {
            intTemp = Integer.parseInt(temp);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return -1;
        }
        LogUtil.d(TAG, "getBatteryTemperature: temp is " + intTemp);
        return intTemp;
    }


    public static HashSet<Integer> getDeviceSupportRefreshRateSet(Context context) {
        HashSet<Integer> seenSet = new HashSet();

        try {
            DisplayManager mDisplayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            Display mDisplay = mDisplayManager.getDisplay(Display.DEFAULT_DISPLAY);
            Display.Mode[] modes = mDisplay.getSupportedModes();
            for (Display.Mode mode : modes) {
                // The cast truncates, so 59.94 becomes 59 and 60.0 becomes 60, and both can
                // appear. The set removes exact duplicates after truncation.
                seenSet.add((int) mode.getRefreshRate());
                // getAlternativeRefreshRates exists only from API 31. On older versions only each
                // mode's primary rate is collected.
                if (android.os.Build.VERSION.SDK_INT >= 31) {
                    float[] refreshRates = mode.getAlternativeRefreshRates();
                    for (int k = 0; k < refreshRates.length; k++) {
                        seenSet.add((int) refreshRates[k]);
                    }
                }
            }
            LogUtil.debug("screen support: " + seenSet.toString());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error("get device support refreshRate exception.");
        }
        return seenSet;
    }


    public static int getDeviceCurrentRefreshRate(Context context) {
        int currentRefreshRate = 60;

        int ThreeFrequencyRates = 60;
        try {
            DisplayManager mDisplayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            Display mDisplay = mDisplayManager.getDisplay(Display.DEFAULT_DISPLAY);
            if (mDisplay == null) {
                // Without a default display the method returns 60 at once and skips the
                // WindowManager comparison below.
                return ThreeFrequencyRates;
            }
            ThreeFrequencyRates = currentRefreshRate = (int) mDisplay.getMode().getRefreshRate();

            // snap to the nearest standard refresh rate
            int DIFF = 5;
            // Snaps to a standard rate only when it is strictly within 4 Hz: 88 becomes 90 and 59
            // becomes 60, while 100 is left as 100. If getMode throws, the value stays at the
            // default of 60.
            if (DIFF > Math.abs(currentRefreshRate - 60)) {
                currentRefreshRate = 60;
            } else if (DIFF > Math.abs(currentRefreshRate - 90)) {
                currentRefreshRate = 90;
            } else if (DIFF > Math.abs(currentRefreshRate - 120)) {
                currentRefreshRate = 120;
            } else if (DIFF > Math.abs(currentRefreshRate - 144)) {
                currentRefreshRate = 144;
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error("get device current refreshRate exception.");
        }


        int WindowRates = 0;
        try {
            WindowRates = (int) ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRefreshRate();
        } catch (Exception ignore) {
        }

        LogUtil.debug("screen current: %d %d", currentRefreshRate, WindowRates);


        // The WindowManager rate is 0 when that lookup throws, so the snapped value wins. For
        // example, a mode of 89 snaps to 90 and beats a window rate of 89.
        return Math.max(currentRefreshRate, WindowRates);
    }

    public static int getCurrentAppUsedMemorySize() {
        try {
            Runtime info = Runtime.getRuntime();
            long freeSize = info.freeMemory();
            long totalSize = info.totalMemory();
            long usedSize = totalSize - freeSize;

            // Used Java heap is allocated minus free bytes, returned in KB. For example, 50 MiB
            // total and 20 MiB free give 30720.
            return (int) (usedSize / 1024);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getCPUInfo(){
        String cpuInfo = null;
        try {
            cpuInfo = FileUtil.getStringFromFile("/proc/cpuinfo");
        } catch (final Exception e) {
            LogUtil.e(TAG, "DeviceUtil:getCPU: Could not open file /proc/cpuinfo");
        }
        // Returns the whole /proc/cpuinfo text, or null if reading fails.
        return cpuInfo;
    }

    public static String getCPUHardware(){
        String cpuInfo = null;
        try {
            cpuInfo = FileUtil.getFilterStringFromFile("/proc/cpuinfo", "Hardware");
        } catch (final Exception e) {
            LogUtil.e(TAG, "DeviceUtil:getCPU: Could not open file /proc/cpuinfo");
        }
        // When the filtered text is null or empty, it falls back to the ro.hardware system
        // property, which defaults to null.
        if (StringUtil.isEmptyChar(cpuInfo)){
            return SysProperty.getProp("ro.hardware", null);
        }

        int start = cpuInfo.indexOf("Hardware");
        // Keeps everything after the first colon following "Hardware", so "Hardware\t: ABC123"
        // gives "ABC123". If there is no colon, indexOf returns -1 and substring(0) keeps the
        // whole text.
        start = cpuInfo.indexOf(':', start);
        cpuInfo = cpuInfo.substring(start + 1);

        return cpuInfo.trim();
    }

}
