/*
 * Static helpers for an Android app: closing resources without throwing, reading a stored string
 * from the "shareAuth" preferences, building thread and fixed JSON strings, and logging arrays and
 * collections one element per line through LogUtil. The nested Space class queries free space on
 * external storage and converts one byte count into KB, MB or GB rounded half-up to two decimals.
 * The methods share no mutable state, only the TAG constant used in log output.
 */
package com.rallaria.pandora.srp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.StatFs;

import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.Closeable;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public class Utility {

	private static final String TAG = "PSR Utility";
	
	public static final String WX_APP_ID = "WX_APP_ID";

	/**
	 * Returns true only when a non-null resource closed without throwing; any Throwable from close
	 * is swallowed and yields false.
	 */
	public static boolean closeQuietly(Closeable c) {
		boolean ret = false;
		if (c != null) {
			try {
				c.close();
				ret = true;
			} catch (Throwable t) {
			}
		}
		return ret;
	}

	/**
	 * Reads WX_APP_ID from the "shareAuth" preferences opened in private mode (0); returns null
	 * when no value has been stored.
	 */
	public static String getWX_APPID(Context context) {
		SharedPreferences localSharedPreferences =
				context.getSharedPreferences("shareAuth", 0);
		return localSharedPreferences.getString(WX_APP_ID, null);
	}

	/**
	 * 获得当前的线程信息
	 */
	public static String getThreadInfo() {
		// Output looks like "Thread：<tid>name:<thread name>:", using the thread id from
		// Process.myTid rather than Thread.getId.
		StringBuffer result = new StringBuffer("Thread：").append(android.os.Process.myTid()).append(
				"name:").append(Thread.currentThread().getName() + ":");
		return result.toString();
	}

	public static String getWaterConfig() {
		// Builds a fixed JSON object with offsets 1 and 2; no input changes the result.
		String desc = "{\"szFilepath\":\"/sdcard/mmcodec/gamejoy_logo.png\",\"nOffsetX\":" + String.valueOf(1)
				+ ",\"nOffsetY\":" + String.valueOf(2) + ",\"MovieType\":\".png\"}";
		return desc;
	}


	/**
	 * 打印两个数组对应元素及其差值
	 */
	public static void printLongArray(long[] start, long[] end, String mType) {
		if (start != null && end != null) {
			// Only the common prefix of both arrays is logged, so extra elements in the longer one
			// are ignored; e.g. start {5,7} and end {8} log one line with distance 3.
			int len = Math.min(start.length, end.length);
			if (len == 0) {
				LogUtil.i(TAG, mType + ": length is 0!");
			}
			for (int i = 0; i < len; i++) {
				LogUtil.i(TAG, String.format("mType:%s[%d,%d]" + "distance[%d]", mType, start[i],
						end[i], (end[i] - start[i])));
			}
		} else {
			LogUtil.i(TAG, mType + " is null");
		}
	}

	/**
	 * 将传进来的记录转换为可读字符串打印出来
	 */
	public static void printLongArray(long[] array, String mType) {
		if (array != null) {
			int len = array.length;
			for (int i = 0; i < len; i++) {
				LogUtil.i(TAG, mType + ":" + array[i]);
			}
		} else {
			LogUtil.i(TAG, mType + " is null");
		}
	}

	/**
	 * 将传过来的数字转换为字符串打印出来
	 */
	public static void printIntArray(int[] array, String mType) {
		if (array != null) {
			int len = array.length;
			for (int i = 0; i < len; i++) {
				LogUtil.i(TAG, mType + ":" + array[i]);
			}
		} else {
			// The null case goes to System.out instead of LogUtil, unlike the long and string
			// variants.
			System.out.println(mType + " is null");
		}
	}

	/**
	 * 浮点数组
	 */
	public static void printFloatArray(float[] array, String mType) {
		if (array != null) {
			int len = array.length;
			for (int i = 0; i < len; i++) {
				LogUtil.i(TAG, mType + ":" + array[i]);
			}
		} else {
			System.out.println(mType + " is null");
		}
	}

	public static void printStringArray(String[] array, String mType) {
		if (array != null) {
			int len = array.length;
			for (int i = 0; i < len; i++) {
				LogUtil.i(TAG, mType + ":" + array[i]);
			}
		} else {
			LogUtil.i(TAG, mType + " is null");
		}
	}

	public static void printObjectArray(Object[] array, String mType) {
		// Arrays.toString renders a null array as "null", so no separate null check is needed
		// here.
		LogUtil.i(TAG, mType + ": " + Arrays.toString(array));
	}

	/**
	 * 将对象转为字符串打印出来
	 */
	public static <T> void printCollection(Collection<T> collection, String mType) {
		if (collection != null) {
			Iterator<T> itor = collection.iterator();
			while (itor.hasNext()) {
				LogUtil.i(TAG, mType + ": " + itor.next());
			}
		} else {
			LogUtil.i(TAG, mType + " is null");
		}
	}


	public static class Space {
		/**
		 * These are doubles, so the byte divisions below are floating-point rather than integer
		 * division.
		 */
		public static final double SIZE_KB = 1024;
		public static final double SIZE_MB = SIZE_KB * SIZE_KB;
		public static final double SIZE_GB = SIZE_KB * SIZE_KB * SIZE_KB;

		/**
		 * Whether external storage is available
		 *
		 * @return whether external storage is available
		 */
		public static boolean isExternalAvailable() {
			// The empty default means a failed state query never equals MEDIA_MOUNTED, so the
			// method reports unavailable.
			String exStorState = "";

			try {
				exStorState = Environment.getExternalStorageState();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (Environment.MEDIA_MOUNTED.equals(exStorState)) {
				return true;
			}
			return false;
		}


		/**
		 * Get available space in bytes
		 *
		 * @return available space in bytes
		 */
		public static long getExternalAvailableSpaceInBytes() {
			// Stays -1 on failure; the long cast makes the multiplication 64-bit, so large block
			// counts times block size do not wrap around int range.
			long availableSpace = -1L;
			try {
				StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
				availableSpace = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return availableSpace;
		}

		/**
		 * Get available space in KB
		 *
		 * @return available space in KB
		 */
		public static double getExternalAvailableSpaceInKB() {
			// Example: 1536 bytes / 1024 gives 1.5; a failed query (-1 bytes) rounds to zero.
			return new BigDecimal(getExternalAvailableSpaceInBytes() / SIZE_KB).setScale(2,
					BigDecimal.ROUND_HALF_UP).doubleValue();
		}


		/**
		 * Get available space in MB
		 *
		 * @return available space in MB
		 */
		public static double getExternalAvailableSpaceInMB() {
			// Delegates to getFileSize, so the MB figure uses the same half-up two-decimal
			// rounding.
			return getFileSize(getExternalAvailableSpaceInBytes());
		}


		/**
		 * Get available space in GB
		 *
		 * @return available space in GB
		 */
		public static double getExternalAvailableSpaceInGB() {
			return new BigDecimal(getExternalAvailableSpaceInBytes() / SIZE_GB).setScale(2,
					BigDecimal.ROUND_HALF_UP).doubleValue();
		}

		public static long getExternalStorageAvailableBlocks() {
			// Like the byte query, -1 is returned when StatFs cannot be read.
			long blocks = -1L;
			try {
				StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
				blocks = statFs.getAvailableBlocks();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return blocks;
		}

		public static double getFileSize(long byteSize) {
			// Divides by 1048576 and rounds half-up to two decimals; e.g. 1572864 bytes gives 1.5.
			return new BigDecimal(byteSize / SIZE_MB)
					.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		}

	}


}
