/*
 * Reads hardware and runtime figures for the Android device and the running process from
 * sysfs/procfs files and platform services: core count, per-core maximum frequency, cpuinfo
 * fields, system and process CPU usage, thermal and battery temperatures, memory, traffic, screen
 * size, storage and GPU load. Most readers catch exceptions, log them and return -1
 * (VALUE_GET_FAILED) or an invalid placeholder instead of throwing. Figures that do not change are
 * computed on the first call and kept in static fields, where -2 or null means "not read yet", so
 * a failed -1 is cached just like a good value. The usage rates take two snapshots through the
 * nested stat-parsing classes with a sleep between them, so those calls block the calling thread.
 * GPU load goes through a processor variant chosen once by probing which driver file exists.
 */
package com.tencent.gcloud.gpm.gem.base.sys;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.TrafficStats;
import android.os.BatteryManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tencent.gcloud.gpm.gem.base.utils.CollectionCompat;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SystemInfoCollector {

	/**
	 * Returned by readers when a value cannot be obtained; it differs from VALUE_NOT_SET, so a
	 * cached failure is not retried.
	 */
	private static final int VALUE_GET_FAILED = -1;
	/**
	 * Marks a numeric cache field as not computed yet; no reader returns it.
	 */
	private static final int VALUE_NOT_SET = -2;
	private static final String GET_PSS_METHOD_NAME = "getPss";

	/**
	 * Default sampling gap, in milliseconds, between the two snapshots used by the CPU usage
	 * rates.
	 */
	private static final long USAGE_RATE_CAL_INTERVAL_MILLS_DEFAULT = 300L;

	/**
	 * Lazily caches the core count; later calls return the stored value without touching the
	 * system again.
	 */
	public static int availableProcessors() {
		if (VALUE_NOT_SET == sAvailableProcessors) {
			sAvailableProcessors = getAvailableProcessors();
		}
		return sAvailableProcessors;
	}

	private static int getAvailableProcessors() {
		// On API level 17 or higher the runtime count is used; below that the cpuN directories in
		// sysfs are counted instead.
		if (17 <= Build.VERSION.SDK_INT) {
			return Runtime.getRuntime().availableProcessors();
		} else {
			return getAvailableProcessorsBeforeJBMR1();
		}
	}

	private static int getAvailableProcessorsBeforeJBMR1() {
		// Falls back to one core when the directory cannot be listed or listing throws.
		int result = NUM_DEFAULT;
		try {
			File cpuInfo = new File(CPU_ABS_DIR);
			// The filter keeps only names of the form cpu followed by digits, so entries such as
			// cpufreq or cpuidle are not counted.
			File[] cpuFiles = cpuInfo.listFiles(new CpuFileFilter());
			if (null != cpuFiles) {
				result = cpuFiles.length;
			}
		} catch (Exception e) {
			GPMLogger.w(e, "getAvailableProcessorsBeforeJBMR1 failed");
		}
		return result;
	}

	public static int cpuMaxFreq() {
		if (VALUE_NOT_SET == sCpuMaxFreq) {
			sCpuMaxFreq = getCpuMaxFreq();
		}
		return sCpuMaxFreq;
	}

	/**
	 * Takes the largest per-core value. Starting from -1 means an empty array, or one where every
	 * core failed, yields -1.
	 */
	private static int getCpuMaxFreq() {
		int result = VALUE_GET_FAILED;
		int[] cpuMaxFreqs = cpuMaxFreqs();
		for (int cpuMaxFreq : cpuMaxFreqs) {
			if (cpuMaxFreq > result) {
				result = cpuMaxFreq;
			}
		}
		return result;
	}

	public static int[] cpuMaxFreqs() {
		if (null == sCpuMaxFreqs) {
			sCpuMaxFreqs = getCpuMaxFreqs();
		}
		return sCpuMaxFreqs;
	}

	/**
	 * Builds one slot per core reported by availableProcessors(), so the array length follows that
	 * cached count.
	 */
	private static int[] getCpuMaxFreqs() {
		final int cpuNum = availableProcessors();
		int[] cpuMaxFreqs = new int[cpuNum];

		for (int i = 0; i < cpuNum; i++) {
			cpuMaxFreqs[i] = 0;
		}

		for (int i = 0; i < cpuNum; i++) {
			BufferedReader bufferedReader = null;
			int cpuMaxFreq;
			try {
				// For core 3 the path is /sys/devices/system/cpu/cpu3/cpufreq/cpuinfo_max_freq;
				// the first line is parsed as an integer.
				String path = CPU_ABS_DIR + CPU_FILE_PREFIX + i + CPU_MAX_FREQ_REL_DIR;
				bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(path), UTF8_CHARSET));
				String line = bufferedReader.readLine();
				cpuMaxFreq = Integer.parseInt(line);
			} catch (Exception e) {
				GPMLogger.w(e, "getCpuMaxFreqs for processor " + i + " failed");
				// A core whose file is missing or unparsable gets -1, and the loop goes on with
				// the next core instead of abandoning the whole array.
				cpuMaxFreq = VALUE_GET_FAILED;
			} finally {
				if (null != bufferedReader) {
					try {
						bufferedReader.close();
					} catch (IOException e) {
						// NO OP
					}
				}
			}
			cpuMaxFreqs[i] = cpuMaxFreq;
		}
		return cpuMaxFreqs;
	}

	public static String cpuModel() {
		// cache, with the warning that it cannot be changed dynamically
		if (null == sCpuModel) {
			sCpuModel = getCpuModel();
		}
		return sCpuModel;
	}

	/**
	 * Reads the cpuinfo file afresh on each call through getCpuInfos(), not through the cached
	 * map; cpuModel() is the cached form.
	 */
	public static String getCpuModel() {
		String model;

		Map<String, String> cpuInfoMap = getCpuInfos();
		String hardware = cpuInfoMap.get(CPU_MODEL_KEY);
		if (null != hardware) {
			model = hardware;
		} else {
			// A missing key yields the string "-1" rather than null, so callers can tell failure
			// apart from an unread cache.
			model = String.valueOf(VALUE_GET_FAILED);
		}
		return model;
	}

	public static Map<String, String> cpuInfos() {
		// cache, with the warning that it cannot be changed dynamically
		if (null == sCpuInfos) {
			sCpuInfos = getCpuInfos();
		}
		return sCpuInfos;
	}

	/**
	 * Parses each cpuinfo line as key and value split on a colon. The map is returned even if
	 * reading fails partway, holding whatever lines were read before the failure.
	 */
	private static Map<String, String> getCpuInfos() {
		Map<String, String> cpuInfos = CollectionCompat.createMap();
		BufferedReader bufferedReader = null;
		try {
			bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(CPU_INFO_ABS_DIR), UTF8_CHARSET));
			String line;
			while (null != (line = bufferedReader.readLine())) {
				String[] tokens = line.split(CPU_INFO_SPLITTER);
				// Only lines that split into exactly two parts are kept. "Hardware\t: X" becomes
				// key "Hardware" and value "X" after trimming; a line with nothing after the colon
				// splits into one part and is dropped, as is a line with a second colon.
				if (2 == tokens.length) {
					String key = tokens[0];
					String value = tokens[1];
					if (null != key && null != value) {
						cpuInfos.put(key.trim(), value.trim());
					}
				}
			}
		} catch (Exception e) {
			GPMLogger.w(e, "getCpuInfos failed");
		} finally {
			if (null != bufferedReader) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					// NO OP
				}
			}
		}
		return cpuInfos;
	}

	public static float totalCpuUsageRate() {
		return getTotalCpuUsageRate(USAGE_RATE_CAL_INTERVAL_MILLS_DEFAULT);
	}

	/**
	 * Samples the aggregate line of /proc/stat twice, intervalInMills apart, and returns busy
	 * ticks gained as a percentage of all ticks gained. A negative interval returns -1 at once.
	 */
	public static float getTotalCpuUsageRate(long intervalInMills) {
		if (0 > intervalInMills) {
			return VALUE_GET_FAILED;
		}
		
		float totalCpuUsageRate = VALUE_GET_FAILED;
		try {
			TotalCpuStatInfo tcsi1 = TotalCpuStatInfo.get();
			long t1cpuTotal = tcsi1.getCpuTotal();
			// A negative sum means the snapshot could not be parsed, since unparsable fields are
			// stored as -1.
			if (0 > t1cpuTotal) {
				return totalCpuUsageRate;
			}
			long t1total = tcsi1.getTotal();
			if (0 > t1total) {
				return totalCpuUsageRate;
			}

			try {
				Thread.sleep(intervalInMills);
			} catch (Exception e) {
				GPMLogger.w(e, "getTotalCpuUsageRate failed");
				// An interrupted sleep restores the thread's interrupt flag and goes on to the
				// second sample with whatever gap actually passed.
				Thread.currentThread().interrupt();
			}

			TotalCpuStatInfo tcsi2 = TotalCpuStatInfo.get();
			long t2cpuTotal = tcsi2.getCpuTotal();
			if (0 > t2cpuTotal) {
				return totalCpuUsageRate;
			}
			long t2total = tcsi2.getTotal();
			if (0 > t2total) {
				return totalCpuUsageRate;
			}

			long incCpuTotal = t2cpuTotal - t1cpuTotal;
			long incTotal = t2total - t1total;
			// No elapsed ticks, for example with a zero interval, would divide by zero, so -1 is
			// returned.
			if (0 == incTotal) {
				return totalCpuUsageRate;
			}
			// The multiply is done in long before the float divide. If busy time rose by 60 ticks
			// and total by 200, the result is 6000 / 200 = 30.0.
			totalCpuUsageRate = ((long)100 * incCpuTotal) / (float)incTotal;
		} catch (Exception e) {
			GPMLogger.w(e, "getTotalCpuUsageRate failed");
		}
		return totalCpuUsageRate;
	}

	public static float myCpuUsageRate() {
		return getMyCpuUsageRate(USAGE_RATE_CAL_INTERVAL_MILLS_DEFAULT);
	}

	/**
	 * Measures this process's CPU share of the whole machine: the process's own plus waited-for
	 * children's ticks gained, divided by the ticks gained across all cores in /proc/stat over the
	 * same gap.
	 */
	public static float getMyCpuUsageRate(long intervalInMills) {
		if (0 > intervalInMills) {
			return VALUE_GET_FAILED;
		}
		
		float myCpuUsageRate = VALUE_GET_FAILED;
		try {
			TotalCpuStatInfo tcsi1 = TotalCpuStatInfo.get();
			long t1total = tcsi1.getTotal();
			if (0 > t1total) {
				return myCpuUsageRate;
			}
			MyCpuStatInfo mcsi1 = MyCpuStatInfo.get();
			long m1cpuTotal = mcsi1.getCpuTotal();
			if (0 > m1cpuTotal) {
				return myCpuUsageRate;
			}

			try {
				Thread.sleep(intervalInMills);
			} catch (Exception e) {
				GPMLogger.w(e, "getMyCpuUsageRate failed");
				Thread.currentThread().interrupt();
			}

			TotalCpuStatInfo tcsi2 = TotalCpuStatInfo.get();
			long t2total = tcsi2.getTotal();
			if (0 > t2total) {
				return myCpuUsageRate;
			}
			MyCpuStatInfo mcsi2 = MyCpuStatInfo.get();
			long m2cpuTotal = mcsi2.getCpuTotal();
			if (0 > m2cpuTotal) {
				return myCpuUsageRate;
			}

			long incCpuTotal = m2cpuTotal - m1cpuTotal;
			long incTotal = t2total - t1total;
			if (0 == incTotal) {
				return myCpuUsageRate;
			}
			// Example: the process gained 25 ticks while the system total gained 500, giving 2500
			// / 500 = 5.0 percent.
			myCpuUsageRate = ((long)100 * incCpuTotal) / (float)incTotal;
		} catch (Exception e) {
			GPMLogger.w(e, "getTotalCpuUsageRate failed");
		}
		return myCpuUsageRate;
	}

	// -1: failure
	public static long cpuTemperature() {
		// thermal_zone0/(type|temp)
		return getTemperature(CPU_TEMPERATURE_ABS_DIR);
	}

	// -1: failure
	public static long gpuTemperature() {
		// thermal_zone10/(type|temp)
		return getTemperature(GPU_TEMPERATURE_ABS_DIR);
	}

	/**
	 * Reads the first line of the given thermal file and normalises it; a missing file or
	 * unreadable line yields -1.
	 */
	private static long getTemperature(final String tempAbsDir) {
		final long invalidTemperature = -1;
		long temperature = invalidTemperature;
		BufferedReader bufferedReader = null;
		try {
			bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(tempAbsDir), UTF8_CHARSET));
			String line = bufferedReader.readLine();
			temperature = getTemperatureFromRaw(line);
		} catch (Exception e) {
			GPMLogger.i(e, "getTemperature failed");
		} finally {
			if (null != bufferedReader) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					// NO OP
				}
			}
		}
		return temperature;
	}

	// -1: failure
	private static long getTemperatureFromRaw(String rawTemperature) {
		long temperature;
		try {
			// A null line (empty file) makes parseLong throw, which is caught here and turns into
			// -1.
			temperature = Long.parseLong(rawTemperature);
			long correctTemperature = correctTemperatureFrom0to100(temperature);
			temperature = correctTemperature;
		} catch (Exception e) {
			GPMLogger.i(e, "getTemperatureFromRaw failed");
			temperature = -1;
		}
		return temperature;
	}

	// usually, the temperature is like 10,11,12,...99,100,110,...,1000, and then 0 to 100 is corrected
	// -1: failure
	private static long correctTemperatureFrom0to100(final long rawTemperature) {
		if (0 > rawTemperature) {
			return -1;
		}

		long correctedTemperature;
		try {
			long temp = rawTemperature;
			// Scales the raw reading down by a power of ten so the result lands between 0 and 100.
			// For 45000: (45000-1)/10 = 4499, log10 floors to 3, so the divisor is 1000 and the
			// result is 45.
			temp = (temp - 1) / 10;
			// The floor of 1 keeps log10 defined for small raw values. For 45: (45-1)/10 = 4,
			// log10 floors to 0, the divisor is 1, and 45 is kept as is.
			temp = Math.max(temp, 1);
			temp = (long)Math.log10(temp);
			temp = (long)Math.pow(10, temp);
			// Boundaries: 100 gives divisor 1 and stays 100, while 101 gives (100/10) = 10,
			// divisor 10, and comes out as 10.
			temp = rawTemperature / temp;
			correctedTemperature = temp; 
		} catch (Exception e) {
			GPMLogger.i(e, "correctTemperatureFrom0to100 failed");
			correctedTemperature = -1;
		}

		return correctedTemperature;
	}

	// -1: failure
	public static float gpuUsageRate() {
		// Delegates to the variant picked once when Processor is first used; devices with neither
		// known driver file always get -1.
		Processor processor = Processor.MY_PROCESSOR;
		return processor.getGpuUsageRate();
	}

	// in Celsius, -1: failure
	public static int batteryTemperature(Context context) {
		if (null == context) {
			return VALUE_GET_FAILED;
		}
		int temperature = VALUE_GET_FAILED;
		try {
			// Registering a null receiver for the sticky battery broadcast returns its last intent
			// without subscribing to later changes.
			Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			if (null == intent) {
				return VALUE_GET_FAILED;
			}
			temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, VALUE_GET_FAILED);
			// The extra is in tenths of a degree, so 315 becomes 31 after integer division.
			temperature /= 10;
		} catch (Exception e) {
			GPMLogger.w(e, "batteryTemperature failed");
		}
		return temperature;
	}

	/**
	 * Cached after the first call, including a -1 caused by a null context, so a later call with a
	 * valid context still returns that -1.
	 */
	public static long totalMemoryInMB(Context context) {
		if (VALUE_NOT_SET == sTotalMemoryInMB) {
			sTotalMemoryInMB = getTotalMemoryInMB(context);
		}
		return sTotalMemoryInMB;
	}

	@SuppressWarnings("deprecation")
	private static long getTotalMemoryInMB(Context context) {
		if (null == context) {
			return VALUE_GET_FAILED;
		}
		// API level 16 and up reads MemoryInfo.totalMem; older levels parse the meminfo file.
		if (16 <= Build.VERSION.SDK_INT) {
			return getTotalMemoryInMBJB(context);
		} else {
			return getTotalMemoryInMBBeforeJB();
		}
	}

	@TargetApi(16)
	private static long getTotalMemoryInMBJB(Context context) {
		long totalMemoryInMB = VALUE_GET_FAILED;
		try {
			ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			if (null == am) {
				return VALUE_GET_FAILED;
			}
			MemoryInfo mi = new MemoryInfo();
			am.getMemoryInfo(mi);
			// Bytes to megabytes: 1048576 is 1024 times 1024.
			totalMemoryInMB = mi.totalMem / 1048576L;
		} catch (Exception e) {
			GPMLogger.w(e, "getTotalMemoryInMBJB failed");
		}
		return totalMemoryInMB;
	}

	private static long getTotalMemoryInMBBeforeJB() {
		BufferedReader bufferedReader = null;
		try {
			bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(MEM_INFO_ABS_DIR), UTF8_CHARSET));
			String line = bufferedReader.readLine();
			// Takes the first run of digits on the first line, which the code treats as kilobytes.
			// "MemTotal: 2048000 kB" gives 2048000 / 1024 = 2000.
			Pattern pattern = Pattern.compile("(\\d+)");
			Matcher matcher = pattern.matcher(line);
			if (matcher.find()) {
				String strMemory = matcher.group(1);
				long memoryInKB = Long.parseLong(strMemory);
				return memoryInKB / 1024L;
			}
		} catch (Exception e) {
			GPMLogger.w(e, "getTotalMemoryInMBBeforeJB failed");
		} finally {
			if (null != bufferedReader) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					// NO OP
				}
			}
		}
		return VALUE_GET_FAILED;
	}

	/**
	 * Not cached, because available memory changes; each call queries the activity service again.
	 */
	public static long availableMemoryInMB(Context context) {
		if (null == context) {
			return VALUE_GET_FAILED;
		}

		long availableMemoryInMB = VALUE_GET_FAILED;
		try {
			ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			if (null == am) {
				return VALUE_GET_FAILED;
			}
			MemoryInfo mi = new MemoryInfo();
			am.getMemoryInfo(mi);
			availableMemoryInMB = mi.availMem / 1048576L;
		} catch (Exception e) {
			GPMLogger.w(e, "availableMemoryInMB failed");
		}
		return availableMemoryInMB;
	}

	/**
	 * Returns this process's proportional set size in megabytes. Exceptions are caught only on the
	 * reflection path used below API level 14.
	 */
	@SuppressWarnings("rawtypes")
	public static long myMemoryInMB() {
		final int myPid = android.os.Process.myPid();
		if (14 <= Build.VERSION.SDK_INT) {
			// Debug.getPss() reports kilobytes, so dividing by 1024 yields megabytes.
			return android.os.Debug.getPss() / 1024L;
		} else {
			try {
				Class processClass = android.os.Process.class;
				// Looks up a static getPss(int) on android.os.Process by reflection and calls it
				// with this process's id; any lookup or invoke failure returns -1.
				Method getPssMethod = processClass.getMethod(GET_PSS_METHOD_NAME, int.class);
				return ((Long)getPssMethod.invoke(null, myPid)) / 1024L;
			} catch (Exception e) {
				return VALUE_GET_FAILED;
			}
		}
	}

	/**
	 * Adds the bytes received and sent under this app's uid, as counted by TrafficStats. When
	 * per-uid stats are unsupported each call returns -1, so the sum can be negative.
	 */
	public static long myTrafficInB() {
		int uid = android.os.Process.myUid();
		return TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid);
	}

	/**
	 * Cached after the first call, so a later rotation or display change is not reflected, and a
	 * result obtained with a null context stays invalid.
	 */
	public static ScreenResolution screenResolution(Context context) {
		if (null == sScreenResolution) {
			sScreenResolution = getScreenResolution(context);
		}
		return sScreenResolution;
	}

	@SuppressWarnings("deprecation")
	public static ScreenResolution getScreenResolution(Context context) {
		if (null == context) {
			return ScreenResolution.INVALID_SCREEN_RESOLUTION;
		}

		try {
			WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			if (null == wm) {
				return ScreenResolution.INVALID_SCREEN_RESOLUTION;
			}
			DisplayMetrics dm = new DisplayMetrics();
			// Fills the metrics from the default display of the window service.
			wm.getDefaultDisplay().getMetrics(dm);
			return new ScreenResolution(dm.widthPixels, dm.heightPixels);
		} catch (Exception e) {
			GPMLogger.w(e, "GetScreenResolution failed");
		}

		return ScreenResolution.INVALID_SCREEN_RESOLUTION;
	}

	/**
	 * The value is cached after the first call, including a failure.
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

		long totalExternalStorageInMB = VALUE_GET_FAILED;
		try {
			// Measures the volume that holds the app's files directory, converting bytes to
			// megabytes.
			totalExternalStorageInMB = context.getFilesDir().getTotalSpace() / 1048576L;
		} catch (Exception e) {
			GPMLogger.w(e, "getTotalExternalStorageInMB failed");
		}
		return totalExternalStorageInMB;
	}

	/**
	 * Cached after the first call, so free space reported later stays at the value read first.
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

		long freeExternalStorageInMB = VALUE_GET_FAILED;
		try {
			freeExternalStorageInMB = context.getFilesDir().getFreeSpace() / 1048576L;
		} catch (Exception e) {
			GPMLogger.w(e, "getFreeExternalStorageInMB failed");
		}
		return freeExternalStorageInMB;
	}

	/**
	 * Alias of VALUE_NOT_SET used to seed the integer caches below.
	 */
	private static final int NUM_NOT_SET = VALUE_NOT_SET;
	/**
	 * Core count reported when the sysfs cpu directory cannot be listed.
	 */
	private static final int NUM_DEFAULT = 1;
	private static final String CPU_ABS_DIR = "/sys/devices/system/cpu/";
	private static final String CPU_INFO_ABS_DIR = "/proc/cpuinfo";
	/**
	 * Key and value separator for cpuinfo lines.
	 */
	private static final String CPU_INFO_SPLITTER = ":";
	private static final String CPU_MODEL_KEY = "Hardware";
	private static final String CPU_FILE_PREFIX = "cpu";
	private static final String UTF8_CHARSET = "UTF-8";
	private static final String CPU_MAX_FREQ_REL_DIR = "/cpufreq/cpuinfo_max_freq";
	private static final String CPU_TEMPERATURE_ABS_DIR = "/sys/devices/virtual/thermal/thermal_zone0/temp";
	private static final String GPU_TEMPERATURE_ABS_DIR = "/sys/class/thermal/thermal_zone10/temp";
	private static final String MEM_INFO_ABS_DIR = "/proc/meminfo";
	private static final String STAT_ABS_DIR = "/proc/stat";
	private static final String MY_STAT_ABS_DIR = "/proc/self/stat";

	private static class CpuFileFilter implements FileFilter {
		/**
		 * Requires the whole name to match, so cpu0 and cpu12 pass while cpufreq does not.
		 */
		private Pattern mCpuFilePattern = Pattern.compile(CPU_FILE_PREFIX + "[0-9]+");

		@Override
		public boolean accept(File file) {
			return mCpuFilePattern.matcher(file.getName()).matches();
		}
	}

	/**
	 * Cache fields for the lazy getters above. Numeric ones start at VALUE_NOT_SET and reference
	 * ones at null, and each is written once, on the first call that finds it unset.
	 */
	private static int sAvailableProcessors = NUM_NOT_SET;
	private static int sCpuMaxFreq = NUM_NOT_SET;
	private static int[] sCpuMaxFreqs = null;
	private static String sCpuModel = null;
	private static Map<String, String> sCpuInfos = null;
	private static long sTotalMemoryInMB = VALUE_NOT_SET;
	private static ScreenResolution sScreenResolution = null;
	private static long sTotalExternalStorageInMB = VALUE_NOT_SET;
	private static long sFreeExternalStorageInMB = VALUE_NOT_SET;

	public static class ScreenResolution {
		/**
		 * Returned for a null context, a missing window service or a thrown exception; both sides
		 * are -1.
		 */
		public static final ScreenResolution INVALID_SCREEN_RESOLUTION = new ScreenResolution(
				VALUE_GET_FAILED, VALUE_GET_FAILED);
		public final int widthInPx;
		public final int heightInPx;

		public ScreenResolution(int widthInPx, int heightInPx) {
			this.widthInPx = widthInPx;
			this.heightInPx = heightInPx;
		}

		@Override
		public String toString() {
			// Prints height before width, so a 1080-wide, 1920-tall screen shows as "1920x1080".
			return this.heightInPx + "x" + this.widthInPx;
		}
	}

	/*
	 * System-wide file, "/proc/stat", is like,
	 * cpu  104188 174 87400 1089681536 32894 23467 9334 0 0
	 * the first line aggregates all the cpus; split by a single space, item 0 is "cpu" and item 1 is empty,
	 * items 2 to 8 are user, nice, system, idle, iowait, irq and softirq.
	 * the cpu total leaves out idle.
	 */
	private static class TotalCpuStatInfo {
		/**
		 * The line must split into at least nine pieces so that indexes 2 to 8 read in the
		 * constructor exist.
		 */
		private static final int MIN_CPU_STAT_ITEM_NUM = 9;
		/**
		 * Array of nulls, sized to the minimum, used when the file cannot be read or the line is
		 * too short; each field then parses to -1.
		 */
		private static final String[] INVALID_RAW_CPU_STAT_ITEMS
			= new String[MIN_CPU_STAT_ITEM_NUM];
		public final long user;
		public final long nice;
		public final long system;
		public final long idle;
		public final long iowait;
		public final long irq;
		public final long softirq;

		/**
		 * Reads only the first line, the aggregate over all cores, and never throws: a failure
		 * builds an instance from null, whose sums come out negative.
		 */
		public static TotalCpuStatInfo get() {
			BufferedReader bufferedReader = null;
			TotalCpuStatInfo result;
			try {
				bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(STAT_ABS_DIR), UTF8_CHARSET));
				String line = bufferedReader.readLine();
				result = new TotalCpuStatInfo(line);
			} catch (Exception e) {
				GPMLogger.d("get total cpu stat info failed");
				result = new TotalCpuStatInfo(null);
			} finally {
				if (null != bufferedReader) {
					try {
						bufferedReader.close();
					} catch (IOException e) {
						// NO OP
					}
				}
			}
			return result;
		}

		private TotalCpuStatInfo(String line) {
			String[] rawStatItems = CpuStatInfoHelper.buildRawCpuStatItems(line, MIN_CPU_STAT_ITEM_NUM, INVALID_RAW_CPU_STAT_ITEMS);
			this.user = CpuStatInfoHelper.buildCpuStatItem(rawStatItems[2]);
			this.nice = CpuStatInfoHelper.buildCpuStatItem(rawStatItems[3]);
			this.system = CpuStatInfoHelper.buildCpuStatItem(rawStatItems[4]);
			this.idle= CpuStatInfoHelper.buildCpuStatItem(rawStatItems[5]);
			this.iowait= CpuStatInfoHelper.buildCpuStatItem(rawStatItems[6]);
			this.irq= CpuStatInfoHelper.buildCpuStatItem(rawStatItems[7]);
			this.softirq= CpuStatInfoHelper.buildCpuStatItem(rawStatItems[8]);
		}

		/**
		 * Busy ticks: everything except idle.
		 */
		public long getCpuTotal() {
			return this.user + this.nice + this.system + this.iowait
					+ this.irq + this.softirq;
		}

		/**
		 * Every counted tick including idle; the denominator for both usage rates.
		 */
		public long getTotal() {
			return this.user + this.nice + this.system + this.idle + this.iowait
					+ this.irq + this.softirq;
		}
	}

	/*
	 * Per-process file, "/proc/self/stat", is like,
	 * 6236 (com.tencent.mm) R 161 565 0 0 0 8388908 19582 15206 2 2 228 123 0 0 39 19 2 0 384652184 2724782080 32580 4294967295 1 1 0 0 0 0 671747906 4612 0 0 0 0 0 0 0 0 0 35 0 0 0 0 0 0 0 0 0
	 * 1st item: "6236", the process ID
	 * 2nd item: "(com.tencent.mm)", the filename of the executable
	 * 3rd item: "R", one character from the string "RSDZTW" where R is running, S is sleeping in an interruptible wait, D is waiting in uninterruptible disk sleep, Z is zombie, T is traced or stopped (on a signal), and W is paging
	 * 14th item: utime, amount of time that this process has been scheduled in user mode, measured in clock ticks
	 * 15th item: stime, amount of time that this process has been scheduled in kernel mode, measured in clock ticks 
	 * 16th item: cutime, amount of time that this process's waited-of children have been scheduled in user mode, measured in clock ticks
	 * 17th item: cstime, amount of time that this process's waited-of children have been scheduled in kernel mode, measured in clock ticks
	 */
	private static class MyCpuStatInfo {
		/**
		 * Seventeen pieces are needed so that indexes 13 to 16, utime through cstime, can be read.
		 */
		private static final int MIN_CPU_STAT_ITEM_NUM = 17;
		private static final String[] INVALID_RAW_CPU_STAT_ITEMS
			= new String[MIN_CPU_STAT_ITEM_NUM];
		public final long utime;
		public final long stime;
		public final long cutime;
		public final long cstime;

		/**
		 * Reads this process's stat line; on failure the instance is built from null and every
		 * field becomes -1.
		 */
		public static MyCpuStatInfo get() {
			BufferedReader bufferedReader = null;
			MyCpuStatInfo result;
			try {
				bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(MY_STAT_ABS_DIR), UTF8_CHARSET));
				String line = bufferedReader.readLine();
				result = new MyCpuStatInfo(line);
			} catch (Exception e) {
				GPMLogger.w(e, "get my cpu stat info failed");
				result = new MyCpuStatInfo(null);
			} finally {
				if (null != bufferedReader) {
					try {
						bufferedReader.close();
					} catch (IOException e) {
						// NO OP
					}
				}
			}
			return result;
		}

		private MyCpuStatInfo(String line) {
			String[] rawStatItems = CpuStatInfoHelper.buildRawCpuStatItems(line, MIN_CPU_STAT_ITEM_NUM, INVALID_RAW_CPU_STAT_ITEMS);
			this.utime = CpuStatInfoHelper.buildCpuStatItem(rawStatItems[13]);
			this.stime = CpuStatInfoHelper.buildCpuStatItem(rawStatItems[14]);
			this.cutime = CpuStatInfoHelper.buildCpuStatItem(rawStatItems[15]);
			this.cstime = CpuStatInfoHelper.buildCpuStatItem(rawStatItems[16]);
		}

		/**
		 * Sums only the process's own user and kernel ticks, leaving out children.
		 */
		public long getCurrentThreadCpuTotal() {
			return this.utime + this.stime;
		}

		/**
		 * Includes waited-for children's ticks as well; this is the sum the process usage rate
		 * uses.
		 */
		public long getCpuTotal() {
			return this.utime + this.stime + this.cutime + this.cstime;
		}
	}

	/**
	 * Helper function for building cpu stat items
	 */
	private static class CpuStatInfoHelper {

		private static final String CPU_STAT_ITEM_SPLITTER = " ";
		
		/**
		 * Splits on a single space, so runs of spaces produce empty pieces that still count toward
		 * the index. A null or too short line returns the shared default array instead.
		 */
		public static String[] buildRawCpuStatItems(String line, int minItemNum, String[] defaultItems) {
			if (null == line) {
				return defaultItems;
			}
			String[] rawStatItems = line.split(CPU_STAT_ITEM_SPLITTER);
			if (minItemNum > rawStatItems.length) {
				return defaultItems;
			}
			return rawStatItems;
		}

		/**
		 * Null or unparsable pieces, such as the empty ones left by doubled spaces, become -1 so
		 * callers can detect them through a negative sum.
		 */
		public static long buildCpuStatItem(String item) {
			if (null == item) {
				return VALUE_GET_FAILED;
			}

			try {
				return Long.parseLong(item);
			} catch (Exception e) {
				return VALUE_GET_FAILED;
			}
		}
	}

	private static class Processor {

		private static class QualcommProcessor extends Processor {

			private static final String GPU_BUSY_ABS_DIR = "/sys/class/kgsl/kgsl-3d0/gpubusy";
			private static final String GPU_BUSY_INFO_SPLITTER = "\\s+";

			/**
			 * Returns an instance only when the kgsl gpubusy file exists, otherwise null so the
			 * caller probes the next variant.
			 */
			static Processor buildIfSupported() {
				Processor result = null;
				File gpuBusyFile = new File(GPU_BUSY_ABS_DIR);
				if (gpuBusyFile.exists()) {
					result = new QualcommProcessor();
				}
				return result;
			}

			@Override
			public float getGpuUsageRate() {
				float gpuUsageRate;
				BufferedReader bufferedReader = null;
				try {
					bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(GPU_BUSY_ABS_DIR), UTF8_CHARSET));
					String line = bufferedReader.readLine();
					if (null != line) {
						// The first two whitespace-separated numbers are used and busy time. "
						// 300  1000" gives 100 * 300 / 1000 = 30.0.
						String[] tokens = line.trim().split(GPU_BUSY_INFO_SPLITTER);
						long usedTime = Long.parseLong(tokens[0]);
						long totalTime = Long.parseLong(tokens[1]);
						// A zero total skips the division and falls through to the base class,
						// which returns -1.
						if (0 != totalTime) {
							gpuUsageRate = 100.0f * usedTime / totalTime;
							return gpuUsageRate;
						}
					}
				} catch (Exception e) {
					GPMLogger.w(e, "getGpuUsageRate failed");
				} finally {
					if (null != bufferedReader) {
						try {
							bufferedReader.close();
						} catch (IOException e) {
							// NO OP
						}
					}
				}
				// Reached on a null line, a zero total or a caught exception.
				return super.getGpuUsageRate();
			}
		}

		private static class MTKProcessor extends Processor {

			private static final String UTILIZATION_ABS_DIR = "/proc/mali/utilization";

			/**
			 * Returns an instance only when the mali utilization file exists.
			 */
			static Processor buildIfSupported() {
				Processor result = null;
				File utilizationFile = new File(UTILIZATION_ABS_DIR);
				if (utilizationFile.exists()) {
					result = new MTKProcessor();
				}
				return result;
			}

			@Override
			public float getGpuUsageRate() {
				float gpuUsageRate;
				BufferedReader bufferedReader = null;
				try {
					bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(UTILIZATION_ABS_DIR), UTF8_CHARSET));
					String line = bufferedReader.readLine();
					if (null != line) {
						// The number is taken from the text between the first "=" and the next
						// "/", so "a=45/b" gives 45. With no "=", indexOf gives -1 and parsing
						// starts at the beginning of the line; with no "/" the substring call
						// throws and the base result is returned.
						int pos = line.indexOf("=");
						int targetPos = pos + 1;
						pos = line.indexOf("/", targetPos);
						String token = line.substring(targetPos, pos);
						gpuUsageRate = Float.parseFloat(token);
						return gpuUsageRate;
					}
				} catch (Exception e) {
					GPMLogger.w(e, "getGpuUsageRate failed");
				} finally {
					if (null != bufferedReader) {
						try {
							bufferedReader.close();
						} catch (IOException e) {
							// NO OP
						}
					}
				}
				return super.getGpuUsageRate();
			}
		}

		/**
		 * Chosen once when Processor is initialised; a driver file that appears later is not
		 * noticed.
		 */
		public static final Processor MY_PROCESSOR = findMyProcessor();
 
		private static Processor findMyProcessor() {
			Processor result;
			// The do-while(false) loop only lets each probe break out early; the gpubusy file is
			// tried before the mali file.
			do {
				result = QualcommProcessor.buildIfSupported();
				if (null != result) {
					break;
				}
				result = MTKProcessor.buildIfSupported();
				if (null != result) {
					break;
				}
			} while (false);
			// Falls back to the base class, whose GPU rate is always -1.
			return (null != result) ? result : new Processor();
		}

		/**
		 * Default for devices with no known GPU driver file; subclasses call it when their own
		 * read fails.
		 */
		public float getGpuUsageRate() {
			return VALUE_GET_FAILED;
		}
	}
}
