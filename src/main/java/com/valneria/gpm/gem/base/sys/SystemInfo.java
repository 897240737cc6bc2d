package com.valneria.gpm.gem.base.sys;

import android.content.Context;

import java.util.Map;

/** The system readings GEM reports, read through SystemInfoCollector (memory and storage in MB). */
public class SystemInfo {
    public static long getTraffic() {
        return SystemInfoCollector.myTrafficInB();
    }

    public static int getBatteryTemperature(Context context) {
        return SystemInfoCollector.batteryTemperature(context);
    }

    public static long getFreeExternalStorage(Context context) {
        return SystemInfoCollector.freeExternalStorageInMB(context);
    }

    public static long getTotalExternalStorage(Context context) {
        return SystemInfoCollector.totalExternalStorageInMB(context);
    }

    public static long getTotalMemory(Context context) {
        return SystemInfoCollector.totalMemoryInMB(context);
    }

    public static long getAvailableMemory(Context context) {
        return SystemInfoCollector.availableMemoryInMB(context);
    }

    public static long getProcessMemory(Context context) {
        return SystemInfoCollector.myMemoryInMB();
    }

    public static float getTotalCPURate() {
        return SystemInfoCollector.totalCpuUsageRate();
    }

    public static float getProcessCPURate() {
        return SystemInfoCollector.myCpuUsageRate();
    }

    public static long getCPUTemperature() {
        return SystemInfoCollector.cpuTemperature();
    }

    public static long getGPUTemperature() {
        return SystemInfoCollector.gpuTemperature();
    }

    public static long getGPUUsage() {
        return (long) SystemInfoCollector.gpuUsageRate();
    }

    public static String getScreenResolution(Context context) {
        SystemInfoCollector.ScreenResolution r = SystemInfoCollector.screenResolution(context);
        return r.widthInPx + "x" + r.heightInPx;
    }

    public static String getMaxCpuFreq() {
        return String.valueOf(SystemInfoCollector.cpuMaxFreq());
    }

    public static Map<String, String> getCpuInfo() {
        return SystemInfoCollector.cpuInfos();
    }

    public static int getNumberOfCores() {
        return SystemInfoCollector.availableProcessors();
    }
}
