/*
 * Gathers device and process metrics for an Android app from platform services (ActivityManager,
 * TrafficStats, Debug, BatteryManager, WindowManager) and from Linux text files under /proc and
 * /sys, returning -1 rather than throwing when a value can't be read. Static facts such as
 * processor count, per-core max frequencies, /proc/cpuinfo fields, total memory, screen size and
 * storage sizes are computed on first call and kept in static fields for the life of the process,
 * with -2 marking a field not yet computed. CPU usage rates take two snapshots of /proc/stat (and
 * /proc/self/stat) through the nested stat classes, sleep between them, and turn tick deltas into
 * percentages. GPU usage goes through a Processor chosen once by probing for a device-specific
 * utilization file.
 */
package com.valneria.gpm.gem.base.sys;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.TrafficStats;
import android.os.BatteryManager;
import android.os.Debug;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.valneria.gpm.gem.base.utils.CollectionCompat;
import com.valneria.gpm.utils.GPMLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SystemInfoCollector {

    private static final String UTF8_CHARSET = "UTF-8";

    /**
     * Sleep between the two stat snapshots taken by totalCpuUsageRate and myCpuUsageRate; the
     * calling thread is blocked for this long.
     */
    private static final long USAGE_RATE_CAL_INTERVAL_MILLS_DEFAULT = 300;
    /**
     * Marks a cached field as not yet computed; because it differs from VALUE_GET_FAILED, a failed
     * computation caches -1 and later calls return it without reading again.
     */
    private static final int VALUE_NOT_SET = -2;
    /**
     * Failure value returned by most getters here, also surfacing as the string "-1" from
     * getCpuModel and as -1f from the rate methods.
     */
    private static final int VALUE_GET_FAILED = -1;



    /**
     * Caches filled by the first call to the matching public accessor and never invalidated.
     */
    private static Map<String, String> sCpuInfos;
    private static String sCpuModel;
    private static int sCpuMaxFreq = VALUE_NOT_SET;
    private static int[] sCpuMaxFreqs;

    private static final int NUM_NOT_SET = -2;
    private static final int NUM_DEFAULT = 1;
    /**
     * Processor count cached by availableProcessors; it also sizes the array built by
     * getCpuMaxFreqs.
     */
    private static int sAvailableProcessors = NUM_NOT_SET;


    public static int availableProcessors() {
        if (NUM_NOT_SET == sAvailableProcessors) {
            sAvailableProcessors = getAvailableProcessors();
        }
        return sAvailableProcessors;
    }

    private static int getAvailableProcessors() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Accepts names that are "cpu" followed by one or more digits and nothing else, so cpu0 and
     * cpu12 pass while siblings such as cpufreq or cpuidle are rejected.
     */
    static class CpuFileFilter implements FileFilter
    {
        private Pattern mCpuFilePattern;

        private CpuFileFilter() {
            mCpuFilePattern = Pattern.compile(CPU_FILE_PREFIX + "[0-9]+");
        }

        @Override
        public boolean accept(File pathname)
        {
            return mCpuFilePattern.matcher(pathname.getName()).matches();
        }
    }

    private static final String CPU_ABS_DIR = "/sys/devices/system/cpu/";
    private static final String CPU_FILE_PREFIX = "cpu";
    /**
     * Counts the cpuN entries under /sys/devices/system/cpu/, falling back to NUM_DEFAULT (1) when
     * the directory can't be listed or listing throws; with cpu0 to cpu7 present it returns 8.
     */
    private static int getAvailableProcessorsBeforeJBMR1() {
        int availableProcessors = NUM_DEFAULT;
        try {
            File dir = new File(CPU_ABS_DIR);
            File[] files = dir.listFiles(new CpuFileFilter());

            if (null != files) {
                availableProcessors = files.length;
            }
        } catch (Exception e) {}
        return availableProcessors;
    }



    /**
     * Highest entry of cpuMaxFreqs, computed once; a -1 result is cached like any other.
     */
    public static int cpuMaxFreq() {
        if (VALUE_NOT_SET == sCpuMaxFreq) {
            sCpuMaxFreq = getCpuMaxFreq();
        }
        return sCpuMaxFreq;
    }

    /**
     * Scan starts from -1, so slots that failed to read never win and an empty or all-failed array
     * yields -1; for {1800000, -1, 2400000} it returns 2400000.
     */
    private static int getCpuMaxFreq() {
        int[] cpuMaxFreqs = cpuMaxFreqs();
        
        int maxFreq = VALUE_GET_FAILED;
        for (int index = 0; index < cpuMaxFreqs.length; ++index) {
            int freq = cpuMaxFreqs[index];
            if (freq > maxFreq) {
                maxFreq = freq;
            }
        }
        return maxFreq;
    }

    /**
     * Returns the cached array itself, so a caller writing into it changes what later callers see.
     */
    public static int[] cpuMaxFreqs() {
        if (null == sCpuMaxFreqs) {
            sCpuMaxFreqs = getCpuMaxFreqs();
        }
        return sCpuMaxFreqs;
    }

    private static final String CPU_MAX_FREQ_REL_DIR = "/cpufreq/cpuinfo_max_freq";
    /**
     * Reads cpuinfo_max_freq for each index from 0 to availableProcessors()-1, one slot per index;
     * a slot is -1 when its file is missing, unreadable or not an integer, while the other cores
     * still report.
     */
    private static int[] getCpuMaxFreqs() {
        int availableProcessors = availableProcessors();
        int[] cpuMaxFreqs = new int[availableProcessors];

        for (int index = 0; index < availableProcessors; ++index) {
            cpuMaxFreqs[index] = 0;
        }

        for (int index = 0; index < availableProcessors; ++index) {
            BufferedReader reader = null;
            int maxFreq = VALUE_GET_FAILED;
            try {
                StringBuilder builder = new StringBuilder();
                // With index 2 this builds /sys/devices/system/cpu/cpu2/cpufreq/cpuinfo_max_freq.
                builder.append(CPU_ABS_DIR).append(CPU_FILE_PREFIX).append(index).append(CPU_MAX_FREQ_REL_DIR);
                reader = new BufferedReader(
                        new InputStreamReader(new FileInputStream(builder.toString()), UTF8_CHARSET));

                // Only the first line is parsed; a null line makes parseInt throw, and the catch
                // leaves this slot at -1.
                maxFreq = Integer.parseInt(reader.readLine());
            } catch (Exception e) {
            } finally {
                if (null != reader) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
            }

            // Set after the finally, so each slot ends up with the parsed value or -1, never the 0
            // written by the first loop.
            cpuMaxFreqs[index] = maxFreq;
        }

        return cpuMaxFreqs;
    }

    /**
     * Caches getCpuModel's result, including the "-1" fallback.
     */
    public static String cpuModel() {
        if (null == sCpuModel) {
            sCpuModel = getCpuModel();
        }
        return sCpuModel;
    }

    private static final String CPU_MODEL_KEY = "Hardware";
    // returns "-1" instead of throwing when the model is unavailable
    public static String getCpuModel() {
        // Calls getCpuInfos directly, so /proc/cpuinfo is read again on every call instead of
        // using the cpuInfos cache.
        String cpuModel = getCpuInfos().get(CPU_MODEL_KEY);
        return (null == cpuModel) ? String.valueOf(VALUE_GET_FAILED): cpuModel;
    }

    /**
     * An empty map from a failed read is cached too, and the same map instance is handed to every
     * caller.
     */
    public static Map<String, String> cpuInfos() {
        if (null == sCpuInfos) {
            sCpuInfos = getCpuInfos();
        }
        return sCpuInfos;
    }

    private static final String CPU_INFO_SPLITTER = ":";
    private static final String CPU_INFO_ABS_DIR = "/proc/cpuinfo";
    /**
     * Builds a map from /proc/cpuinfo lines of the form key : value with both sides trimmed; on a
     * read error it returns whatever was collected so far, possibly nothing.
     */
    private static Map<String, String> getCpuInfos() {
        Map<String, String> cpuInfos = CollectionCompat.createMap();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(CPU_INFO_ABS_DIR), UTF8_CHARSET));

            String line;
            while (null != (line = reader.readLine())) {
                // Lines with no colon, with a second colon, or with nothing at all after the colon
                // are skipped, because split drops trailing empty strings and "flags:" gives one
                // item; "Hardware\t: X" becomes key "Hardware" and value "X".
                String[] pair = line.split(CPU_INFO_SPLITTER);
                if (2 != pair.length) {
                    continue;
                }

                String key = pair[0];
                String value = pair[1];
                if ((null != key) && (null != value)) {
                    // A key that appears on several lines, such as per-core entries, keeps the
                    // value from the last line read.
                    cpuInfos.put(key.trim(), value.trim());
                }
            }
        } catch (Exception e) {
        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {}
            }
        }
        return cpuInfos;
    }

    public static float totalCpuUsageRate() {
        return getTotalCpuUsageRate(USAGE_RATE_CAL_INTERVAL_MILLS_DEFAULT);
    }

    /**
     * Returns 100 times the change in non-idle ticks divided by the change in all ticks between
     * two /proc/stat samples taken intervalMills apart: non-idle 1000 then 1030 with total 5000
     * then 5100 gives 30.0. A negative interval, a negative sum or no change in total returns -1.
     */
    public static float getTotalCpuUsageRate(long intervalMills) {
        final float InvalidTotalCpuUsageRate = VALUE_GET_FAILED;
        if (0 > intervalMills) {
            return InvalidTotalCpuUsageRate;
        }

        try {
            long myCpuTotal1;
            long total1;
            //if failed, no usage rate is available
            TotalCpuStatInfo totalCpuStatInfo1 = TotalCpuStatInfo.get();
            myCpuTotal1 = totalCpuStatInfo1.getCpuTotal();
            // A negative sum means the stat line was missing or too short, since every field then
            // holds -1 and the sums come to -6 and -7.
            if (0 <= myCpuTotal1) {
                total1 = totalCpuStatInfo1.getTotal();
                if (0 <= total1) {
                    try {
                        // Blocks the calling thread for the whole interval. An interrupt is
                        // kept and the second sample is taken early.
                        Thread.sleep(intervalMills);
                    } catch (Exception e) {
                        Thread.currentThread().interrupt();
                    }

                    TotalCpuStatInfo totalCpuStatInfo2 = TotalCpuStatInfo.get();
                    long myCpuTotal2 = totalCpuStatInfo2.getCpuTotal();
                    if (0 <= myCpuTotal2) {
                        long total2 = totalCpuStatInfo2.getTotal();
                        if (0 <= total2) {
                            long deltaTotal = total2 - total1;
                            // Guarding zero keeps the float division from producing an infinite or
                            // NaN rate, which could happen with interval 0.
                            if (0 != deltaTotal) {
                                // Adding 0f makes the division floating point, so 10 busy ticks
                                // out of 30 give 33.33 rather than 33.
                                return ((myCpuTotal2 - myCpuTotal1) * 100) / (deltaTotal + 0f);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return InvalidTotalCpuUsageRate;
    }

    public static float myCpuUsageRate() {
        return getMyCpuUsageRate(USAGE_RATE_CAL_INTERVAL_MILLS_DEFAULT);
    }

    /**
     * Same two-sample scheme, but the numerator is this process's change in
     * utime+stime+cutime+cstime from /proc/self/stat against the change in all ticks from
     * /proc/stat, so the result is a share of the whole machine across every core: process 200
     * then 215 against total 5000 then 5100 gives 15.0.
     */
    public static float getMyCpuUsageRate(long intervalMills) {
        final float InvalidMyCpuUsageRate = VALUE_GET_FAILED;
        if (0 > intervalMills) {
            return InvalidMyCpuUsageRate;
        }

        try {
            long total1;
            long myCpuTotal1;
            //if failed, no usage rate is available
            TotalCpuStatInfo totalCpuStatInfo1 = TotalCpuStatInfo.get();
            total1 = totalCpuStatInfo1.getTotal();
            if (0 <= total1) {
                MyCpuStatInfo myCpuStatInfo1 = MyCpuStatInfo.get();
                myCpuTotal1 = myCpuStatInfo1.getCpuTotal();
                if (0 <= myCpuTotal1) {
                    try {
                        // As in getTotalCpuUsageRate, an interrupt restores the flag and the
                        // second sample is taken at once.
                        Thread.sleep(intervalMills);
                    } catch (Exception e) {
                        Thread.currentThread().interrupt();
                    }

                    // Second pair is read in the same order as the first, system then process, so
                    // both deltas cover about the same window.
                    TotalCpuStatInfo totalCpuStatInfo2 = TotalCpuStatInfo.get();
                    long total2 = totalCpuStatInfo2.getTotal();
                    if (0 <= total2) {
                        MyCpuStatInfo myCpuStatInfo2 = MyCpuStatInfo.get();
                        long myCpuTotal2 = myCpuStatInfo2.getCpuTotal();
                        if (0 <= myCpuTotal2) {
                            long deltaTotal = total2 - total1;
                            if (0 != deltaTotal) {
                                return ((myCpuTotal2 - myCpuTotal1) * 100) / (deltaTotal + 0f);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return InvalidMyCpuUsageRate;
    }



    /**
     * Zone index fixed per path; which sensor a thermal zone maps to varies by device, and a
     * device without the file yields -1.
     */
    private static final String CPU_TEMPERATURE_ABS_DIR = "/sys/devices/virtual/thermal/thermal_zone0/temp";
    public static long cpuTemperature() {
        return getTemperature(CPU_TEMPERATURE_ABS_DIR);
    }

    private static final String GPU_TEMPERATURE_ABS_DIR = "/sys/class/thermal/thermal_zone10/temp";
    public static long gpuTemperature() {
        return getTemperature(GPU_TEMPERATURE_ABS_DIR);
    }

    /**
     * Only the first line of the file is used; an open or read failure is logged at debug level
     * and yields -1.
     */
    private static long getTemperature(String rawCharacteristicsAbsDir) {
        long temperature = VALUE_GET_FAILED;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(rawCharacteristicsAbsDir), UTF8_CHARSET));

            temperature = getTemperatureFromRaw(reader.readLine());
        } catch (Exception e) {
            GPMLogger.d(e, "getTemperature failed");
        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {}
            }
        }
        return temperature;
    }

    /**
     * A null or non-numeric line makes parseLong throw, which is logged and mapped to -1.
     */
    private static long getTemperatureFromRaw(String rawTemperatureString) {
        try {
            return correctTemperatureFrom0to100(Long.parseLong(rawTemperatureString));
        } catch(Exception e) {
            GPMLogger.i(e, "getTemperatureFromRaw failed");
            return VALUE_GET_FAILED;
        }
    }

    /**
     * Divides by a power of ten picked from the reading's size so readings at different scales
     * land in one small range: 45000 gives 44999/10=4499, log10 3, divisor 1000, result 45; 450
     * gives 44, divisor 10, result 45; 45 gives divisor 1 and stays 45.
     */
    private static long correctTemperatureFrom0to100(long rawTemperatureValue) {
        if (0 > rawTemperatureValue) {
            return VALUE_GET_FAILED;
        }

        try {
            // Math.max(...,1) keeps log10 off zero: raw 0, where (0-1)/10 is 0 in integer
            // arithmetic, divides by 1 and returns 0.
            return rawTemperatureValue / (long) Math.pow(10,
                    (int) Math.log10(Math.max(((rawTemperatureValue - 1) / 10), 1)));
        } catch (Exception e) {
            GPMLogger.i(e, "correctTemperatureFrom0to100 failed");
            return VALUE_GET_FAILED;
        }
    }


    /**
     * Delegates to the Processor picked when that class was first initialised; the base class
     * gives -1.
     */
    public static float gpuUsageRate() {
        return Processor.MY_PROCESSOR.getGpuUsageRate();
    }

    /**
     * Registering a null receiver only returns the sticky ACTION_BATTERY_CHANGED intent, so
     * nothing stays registered; EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 315 becomes
     * 31 after integer division.
     */
    public static int batteryTemperature(Context context) {
        if (null == context) {
            return VALUE_GET_FAILED;
        }

        int temperature = VALUE_GET_FAILED;
        try {
            Intent batteryStatusIntent = context.registerReceiver(null,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (null == batteryStatusIntent) {
                return VALUE_GET_FAILED;
            }
            temperature = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
            // With the extra absent, the default -1 divided by 10 is 0 in integer arithmetic, so
            // this path returns 0.
            temperature = temperature / 10;
        } catch (Exception e) {
        }
        return temperature;
    }

    /**
     * Starts at the literal -2, equal to the VALUE_NOT_SET that totalMemoryInMB tests against.
     */
    private static long sTotalMemoryInMB = -2;
    /**
     * A -1 from a null Context or failed lookup is cached too, so a later call with a valid
     * Context still gets -1.
     */
    public static long totalMemoryInMB(Context context) {
        if (VALUE_NOT_SET == sTotalMemoryInMB) {
            sTotalMemoryInMB = getTotalMemoryInMB(context);
        }
        return sTotalMemoryInMB;
    }

    private static long getTotalMemoryInMB(Context context) {
        return (null == context) ? VALUE_GET_FAILED : getTotalMemoryInMBJB(context);
    }

    /**
     * MemoryInfo.totalMem is in bytes; truncating division by 1048576 turns 3221225472 into 3072.
     */
    private static long getTotalMemoryInMBJB(Context context) {
        long totalMemoryInMB = VALUE_GET_FAILED;
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (null != activityManager) {
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memoryInfo);
                totalMemoryInMB = memoryInfo.totalMem / (1024 * 1024);
            }
        } catch (Exception e) {
        }
        return totalMemoryInMB;
    }

    private static final String MEM_INFO_ABS_DIR = "/proc/meminfo";
    /**
     * Treats the first run of digits on the first line of /proc/meminfo as kilobytes: "MemTotal:
     * 2048000 kB" gives 2000; an empty file makes the matcher throw and -1 is returned.
     */
    private static long getTotalMemoryInMBBeforeJB() {
        long totalMemoryInMB = VALUE_GET_FAILED;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(MEM_INFO_ABS_DIR), UTF8_CHARSET));
            String line = reader.readLine();
            
            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(line);
            if (m.find()) {
                totalMemoryInMB = Long.parseLong(m.group(1)) / 1024;
            }
        } catch (Exception e) {
        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {}
            }
        }
        return totalMemoryInMB;
    }

    /**
     * Not cached: each call asks ActivityManager afresh and converts availMem from bytes to whole
     * megabytes.
     */
    public static long availableMemoryInMB(Context context) {
        if (null == context) {
            return VALUE_GET_FAILED;
        }

        long availableMemoryInMB = VALUE_GET_FAILED;
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (null != activityManager) {
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memoryInfo);
                availableMemoryInMB = memoryInfo.availMem / (1024 * 1024);
            }
        } catch (Exception e) {
        }
        return availableMemoryInMB;
    }

    private static final String GET_PSS_METHOD_NAME = "getPss";
    /**
     * Debug.getPss reports this process's proportional set size in kilobytes, so 153600 becomes
     * 150.
     */
    public static long myMemoryInMB() {
        return  Debug.getPss() / 1024;
    }


    /**
     * Counts bytes for this app's UID, covering every process running under it; each counter is
     * TrafficStats.UNSUPPORTED (-1) where the platform lacks support, so the sum can be -2.
     */
    public static long myTrafficInB() {
        int myUid = android.os.Process.myUid();
        return (TrafficStats.getUidRxBytes(myUid) + TrafficStats.getUidTxBytes(myUid));
    }



    /**
     * Immutable pixel width and height; INVALID_SCREEN_RESOLUTION, with both set to -1, is the
     * failure value.
     */
    public static class ScreenResolution {

        public static final ScreenResolution INVALID_SCREEN_RESOLUTION
                = new ScreenResolution(VALUE_GET_FAILED, VALUE_GET_FAILED);

        public final int widthInPx;
        public final int heightInPx;

        public ScreenResolution(int widthInPx, int heightInPx) {
            this.widthInPx = widthInPx;
            this.heightInPx = heightInPx;
        }
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(heightInPx).append("x").append(widthInPx);
            return builder.toString();
        }
    }

    private static ScreenResolution sScreenResolution = null;
    /**
     * Caches the first result, including INVALID_SCREEN_RESOLUTION from a null Context since that
     * object is non-null; later rotations or display changes are not seen.
     */
    public static ScreenResolution screenResolution(Context context) {
        return (null == sScreenResolution) ? (sScreenResolution = getScreenResolution(context)) : sScreenResolution;
    }

    /**
     * Uncached; returns the failure object on a null Context, a missing WindowManager or any
     * exception.
     */
    public static ScreenResolution getScreenResolution(Context context) {
        if (null == context) {
            return ScreenResolution.INVALID_SCREEN_RESOLUTION;
        }

        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (null == windowManager) {
                return ScreenResolution.INVALID_SCREEN_RESOLUTION;
            }

            DisplayMetrics displayMetrics = new DisplayMetrics();

            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            return new ScreenResolution(displayMetrics.widthPixels, displayMetrics.heightPixels);
        } catch (Exception e) {
            return ScreenResolution.INVALID_SCREEN_RESOLUTION;
        }
    }

    private static long sTotalExternalStorageInMB = -2;
    /**
     * Measures the volume holding getFilesDir(), cached with the -2 sentinel.
     */
    public static long totalExternalStorageInMB(Context context) {
        if (VALUE_NOT_SET == sTotalExternalStorageInMB) {
            sTotalExternalStorageInMB = getTotalExternalStorageInMB(context);
        }
        return sTotalExternalStorageInMB;
    }

    private static long getTotalExternalStorageInMB(Context context) {
        if (null == context) {
            return VALUE_GET_FAILED;
        }

        try {
            File fileDir = context.getFilesDir();
            // Truncating bytes to megabytes: 64000000000 bytes gives 61035.
            return fileDir.getTotalSpace() / (1024 * 1024);
        } catch (Exception e) {}

        return VALUE_GET_FAILED;
    }

    private static long sFreeExternalStorageInMB = -2;
    /**
     * Read once and then served from the cache, so it does not track files written afterwards.
     */
    public static long freeExternalStorageInMB(Context context) {
        if (VALUE_NOT_SET == sFreeExternalStorageInMB) {
            sFreeExternalStorageInMB = getFreeExternalStorageInMB(context);
        }
        return sFreeExternalStorageInMB;
    }

    private static long getFreeExternalStorageInMB(Context context) {
        if (null == context) {
            return VALUE_GET_FAILED;
        }

        try {
            File fileDir = context.getFilesDir();

            return fileDir.getFreeSpace() / (1024 * 1024);
        } catch (Exception e) {}

        return VALUE_GET_FAILED;
    }

    private static final String STAT_ABS_DIR = "/proc/stat";
    private static final String MY_STAT_ABS_DIR = "/proc/self/stat";

    /**
     * Cumulative tick counters from the aggregate cpu line, the first line of /proc/stat; a
     * counter that could not be parsed holds -1.
     */
    static class TotalCpuStatInfo {
        /**
         * Nine items are needed because the split of the first line also yields an empty item
         * after "cpu", which puts softirq at index 8.
         */
        private static final int MIN_CPU_STAT_ITEM_NUM = 9;
        private static final String[] INVALID_RAW_CPU_STAT_ITEMS = new String[MIN_CPU_STAT_ITEM_NUM];

        public final long user;
        public final long nice;
        public final long system;
        public final long idle;
        public final long iowait;
        public final long irq;
        public final long softirq;

        /**
         * Keeps only the first line of /proc/stat; a read failure is logged and null goes to the
         * constructor, which then sets every counter to -1, so callers get an object even on
         * failure.
         */
        public static TotalCpuStatInfo get() {
            BufferedReader reader = null;
            try {
                String rawTotalCpuStatString;
                try {
                    reader = new BufferedReader(
                            new InputStreamReader(new FileInputStream(STAT_ABS_DIR), UTF8_CHARSET));
                    rawTotalCpuStatString = reader.readLine();
                } catch (Exception e) {
                    GPMLogger.d("get total cpu stat info failed");
                    rawTotalCpuStatString = null;
                }
                return new TotalCpuStatInfo(rawTotalCpuStatString);
            } finally {
                if (null != reader) {
                    try {
                        reader.close();
                    } catch (IOException e) {}
                }
            }
        }

        /**
         * Splitting "cpu  10 20 30 400 5 6 7" on one space gives "cpu", "", "10", ..., so user is
         * 10 at index 2 and softirq is 7 at index 8.
         */
        private TotalCpuStatInfo(String rawTotalCpuStatString) {
            String[] rawItems = CpuStatInfoHelper.buildRawCpuStatItems(
                    rawTotalCpuStatString, MIN_CPU_STAT_ITEM_NUM, INVALID_RAW_CPU_STAT_ITEMS);

            //skip the leading items before the first counter
            user = CpuStatInfoHelper.buildCpuStatItem(rawItems[2]);
            nice = CpuStatInfoHelper.buildCpuStatItem(rawItems[3]);
            system = CpuStatInfoHelper.buildCpuStatItem(rawItems[4]);
            idle = CpuStatInfoHelper.buildCpuStatItem(rawItems[5]);
            iowait = CpuStatInfoHelper.buildCpuStatItem(rawItems[6]);
            irq = CpuStatInfoHelper.buildCpuStatItem(rawItems[7]);
            softirq = CpuStatInfoHelper.buildCpuStatItem(rawItems[8]);
        }

        /**
         * Non-idle ticks, every counter but idle; a -1 field lowers the sum rather than failing
         * it.
         */
        public long getCpuTotal() {
            return user + nice + system + iowait + irq + softirq;
        }

        /**
         * All seven counters; the denominator of both usage rates.
         */
        public long getTotal() {
            return user + nice + system + idle + iowait + irq + softirq;
        }
    }

    static class MyCpuStatInfo {
        /**
         * Seventeen items is the fewest that still reach cstime at index 16.
         */
        private static final int MIN_CPU_STAT_ITEM_NUM = 17;
        private static final String[] INVALID_RAW_CPU_STAT_ITEMS = new String[MIN_CPU_STAT_ITEM_NUM];

        public final long utime;
        public final long stime;
        public final long cutime;
        public final long cstime;

        /**
         * Same read pattern as TotalCpuStatInfo.get on /proc/self/stat, but a failure is not
         * logged.
         */
        public static MyCpuStatInfo get() {
            BufferedReader reader = null;
            try {
                String rawMyCpuStatString;
                try {
                    reader = new BufferedReader(
                            new InputStreamReader(new FileInputStream(MY_STAT_ABS_DIR), UTF8_CHARSET));
                    rawMyCpuStatString = reader.readLine();
                } catch (Exception e) {
                    rawMyCpuStatString = null;
                }
                return new MyCpuStatInfo(rawMyCpuStatString);
            } finally {
                if (null != reader) {
                    try {
                        reader.close();
                    } catch (IOException e) {}
                }
            }
        }

        private MyCpuStatInfo(String rawMyCpuStatString) {
            // A null line or one with fewer than 17 items makes all four counters -1 through the
            // shared all-null array.
            String[] rawItems = CpuStatInfoHelper.buildRawCpuStatItems(
                    rawMyCpuStatString, MIN_CPU_STAT_ITEM_NUM, INVALID_RAW_CPU_STAT_ITEMS);

            //utime, stime, cutime and cstime are items 13 to 16
            utime = CpuStatInfoHelper.buildCpuStatItem(rawItems[13]);
            stime = CpuStatInfoHelper.buildCpuStatItem(rawItems[14]);
            cutime = CpuStatInfoHelper.buildCpuStatItem(rawItems[15]);
            cstime = CpuStatInfoHelper.buildCpuStatItem(rawItems[16]);
        }

        /**
         * This process's user plus system ticks, without waited-for children.
         */
        public long getCurrentThreadCpuTotal() {
            return utime + stime;
        }

        /**
         * Includes the children's counters; the numerator of getMyCpuUsageRate.
         */
        public long getCpuTotal() {
            return utime + stime + cutime + cstime;
        }
    }

    static class CpuStatInfoHelper {
        private static final String CPU_STAT_ITEM_SPLITTER = " ";

        private CpuStatInfoHelper() {

        }

        /**
         * Splitting on a single space keeps the empty items between repeated spaces; a null string
         * or fewer than minItemNum items returns the all-null invalid array of minItemNum slots,
         * so callers can index up to minItemNum-1 without bounds checks.
         */
        public static String[] buildRawCpuStatItems(String rawCpuStatString,
                                                    int minItemNum, String[] invalidRawCpuStatItems) {
            if (null == rawCpuStatString) {
                return invalidRawCpuStatItems;
            }

            String[] rawItems = rawCpuStatString.split(CPU_STAT_ITEM_SPLITTER);
            if (minItemNum > rawItems.length) {
                rawItems = invalidRawCpuStatItems;
            }
            return rawItems;
        }

        /**
         * Null, empty or non-numeric text maps to -1.
         */
        public static long buildCpuStatItem(String rawItem) {
            if (null == rawItem) {
                return VALUE_GET_FAILED;
            }

            long item = VALUE_GET_FAILED;
            try {
                item = Long.parseLong(rawItem);
            } catch (Exception e) {}
            return item;
        }

    }

    /**
     * Base strategy whose rate is -1; subclasses override getGpuUsageRate when their utilization
     * file exists.
     */
    static class Processor {

        /**
         * Probed once during Processor's class initialisation, usually on the first gpuUsageRate
         * call, and never revisited.
         */
        public static final Processor MY_PROCESSOR = findMyProcessor();

        public float getGpuUsageRate() {
            return VALUE_GET_FAILED;
        }

        private Processor() {

        }

        /**
         * Checks QualcommProcessor before MTKProcessor, so a device exposing both files uses the
         * gpubusy one.
         */
        private static Processor findMyProcessor() {
            Processor myProcessor;
            if (null != (myProcessor = QualcommProcessor.buildIfSupported())) {
                return myProcessor;
            }

            if (null != (myProcessor = MTKProcessor.buildIfSupported())) {
                return myProcessor;
            }

            return new Processor();
        }

        static class QualcommProcessor extends Processor {
            private static final String GPU_BUSY_INFO_SPLITTER = "\\s+";
            private static final String GPU_BUSY_ABS_DIR = "/sys/class/kgsl/kgsl-3d0/gpubusy";

            private QualcommProcessor() {

            }

            /**
             * Support means only that the file exists; readability is first tested in
             * getGpuUsageRate.
             */
            static Processor buildIfSupported() {
                if (new File(GPU_BUSY_ABS_DIR).exists()) {
                    return new QualcommProcessor();
                }

                return null;
            }

            @Override
            public float getGpuUsageRate() {
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(
                            new InputStreamReader(new FileInputStream(GPU_BUSY_ABS_DIR), UTF8_CHARSET));
                    String line = reader.readLine();
                    if (null == line) {
                        return super.getGpuUsageRate();
                    }

                    //first item: busy time, second item: total time
                    String[] items = line.trim().split(GPU_BUSY_INFO_SPLITTER);
                    long busy = Long.parseLong(items[0]);
                    long total = Long.parseLong(items[1]);

                    if (0 == total) {
                        return super.getGpuUsageRate();
                    }

                    // Multiplying by 100f makes the division floating point, so 1 busy out of 3
                    // gives 33.33.
                    return (busy * 100f) / total;
                } catch (Exception e) {
                } finally {
                    if (null != reader) {
                        try {
                            reader.close();
                        } catch (IOException e) {}
                    }
                }

                return super.getGpuUsageRate();
            }

        }

        static class MTKProcessor extends Processor {
            private static final String UTILIZATION_ABS_DIR = "/proc/mali/utilization";

            private MTKProcessor() {

            }

            static Processor buildIfSupported() {
                if (new File(UTILIZATION_ABS_DIR).exists()) {
                    return new MTKProcessor();
                }

                return null;
            }

            @Override
            public float getGpuUsageRate() {
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(
                            new InputStreamReader(new FileInputStream(UTILIZATION_ABS_DIR), UTF8_CHARSET));
                    String line = reader.readLine();
                    if (null == line) {
                        return super.getGpuUsageRate();
                    }

                    //the value sits between "=" and "/"
                    int begin = line.indexOf("=") + 1;
                    int end = line.indexOf("/", begin);

                    return Float.parseFloat(line.substring(begin, end));
                } catch (Exception e) {
                } finally {
                    if (null != reader) {
                        try {
                            reader.close();
                        } catch (IOException e) {}
                    }
                }

                return super.getGpuUsageRate();
            }
        }
    }
}
