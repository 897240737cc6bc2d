/*
 * Reads memory figures for the current process: total PSS, plus graphics and swap from
 * Debug.MemoryInfo's named stats, plus two raw otherStats entries read by reflection when asked.
 * It stores each result in ApmInfoMgr's cache and returns it. The ActivityManager and pid are
 * looked up once and kept in static fields. Any field that could not be read stays 0.
 */
package com.valneria.gpm.apm;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.valneria.gpm.utils.GPMLogger;

import java.lang.reflect.Field;

public class MemInfoFetcher {
	private static final int ANDROID5_DALVIK_SWAP_IDX = 6 * 4;
	private static final int ANDROID5_NATIVE_SWAP_IDX = 13 * 4;
	private static final int ANDROID5_OTHER_SWAP_IDX = 20 * 4;
	private static final int OTHER_GRAPHICS = 3 * 4 + 2;
	private static int sPid = 0;
	private static ActivityManager sActivityMgr = null;
	private static ActivityManager.RunningAppProcessInfo sOutState = new ActivityManager.RunningAppProcessInfo();

	public static int getMemTrimLevel()
	{
		try {
			// Fills the shared static sOutState, so each call overwrites the previous result.
			ActivityManager.getMyMemoryState(sOutState);
		}catch(Exception e)
		{
			return 4;
		}
		// Integer division, so a trim level of 15 gives 3 and 10 gives 2; when the query throws, 4
		// is returned instead.
		return sOutState.lastTrimLevel / 5;
	}

	// Sums two fixed entries of the hidden Debug.MemoryInfo.otherStats array
	private static int getEGL(int[] breakdowns)
	{
		return breakdowns[131] + breakdowns[129];
	}

	private static int getSwappedOut(Debug.MemoryInfo mi) {

		String retStr = mi.getMemoryStat("summary.total-swap");
		if (retStr != null) {
			// A value that isn't a number throws here; the exception reaches getPssMemorySize's
			// catch, and mSwap is left at 0.
			return Integer.parseInt(retStr);
		}

		return 0;
	}

	public static PssInfo getPssMemorySize(Context ctx, boolean fetchEgl) {
		PssInfo ret = new PssInfo();
		try {
			if(sActivityMgr == null)
				sActivityMgr = (ActivityManager)ctx.getSystemService(ctx.ACTIVITY_SERVICE);
			if(sPid == 0)
				sPid = android.os.Process.myPid();
			if(sActivityMgr == null || sPid == 0) return ret;

			Debug.MemoryInfo[] mi = sActivityMgr.getProcessMemoryInfo(new int[]{sPid});
			if(mi != null && mi.length > 0) {
				ret.mPss = mi[0].getTotalPss();
				String str = mi[0].getMemoryStat("summary.graphics");
				if(str != null)
					ret.mGraphic = Integer.parseInt(str);

				if(fetchEgl) {
					// Reflection on a non-public field; if the field is missing,
					// NoSuchFieldException goes to the catch below, with mPss and mGraphic already
					// set.
					Field f = mi[0].getClass().getDeclaredField("otherStats");
					f.setAccessible(true);
					int[] breakdowns = (int[]) f.get(mi[0]);
					if (breakdowns != null)
						ret.mEGL = getEGL(breakdowns);
				}
				ret.mSwap = getSwappedOut(mi[0]);
				GPMLogger.d("MemSz " + ret.mPss + "  " + ret.mGraphic + " " + ret.mEGL + " " + ret.mSwap);
			}

		}catch(Exception e)
		{
			GPMLogger.e("PSS fetch error: " + e.getMessage());
		}
		// Runs after any exception too, so partial or all-zero figures still replace the cached
		// memory info.
		ApmInfoMgr.getInstance().setCacheMemInfo(ret);
		return ret;
	}

	public static class PssInfo
	{
		public int mPss = 0;
		public int mGraphic = 0;
		public int mEGL = 0;
		public int mSwap = 0;
	}
}
