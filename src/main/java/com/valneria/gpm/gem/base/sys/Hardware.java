/*
 * Gathers device hardware figures into public static strings that other code reads after init has
 * run; until then they hold the placeholders "-1" or "0x0". init prefers values already measured
 * by a DeviceInfoHelper and falls back to SystemInfo queries when none is given.
 */
package com.valneria.gpm.gem.base.sys;

import android.content.Context;

import com.valneria.gpm.utils.DeviceInfoHelper;

public final class Hardware
{
	public static String sTotalStorage = "-1";
	public static String sMaxCpuFreq = "-1";
	public static String sCpuCoreNum = "-1";
	public static String sCpuModel = "-1";
	public static String sTotalMem = "-1";
	public static String sScreenResolution = "0x0";
	public static String sGPuVersion = "-1";
	public static String sGpuRenderer = "-1";
	public static String sGpuVendor = "-1";
	public static String sGpuModel = "-1";
	
	public static void init(Context pContext, DeviceInfoHelper pDeviceInfoHelper)
	{
		// A null context leaves every field at its placeholder.
		if(pContext == null)
		{
			return;
		}
		
		Context context = pContext.getApplicationContext();
		
		// Screen resolution always comes from SystemInfo, with or without a helper.
		sScreenResolution = SystemInfo.getScreenResolution(context);
		
		if(pDeviceInfoHelper != null)
		{
			sMaxCpuFreq = String.valueOf(pDeviceInfoHelper.mMaxCpuFreq);
			sCpuModel = pDeviceInfoHelper.mCpuName;
			sCpuCoreNum = String.valueOf(pDeviceInfoHelper.mCpuCore);
			
			sTotalMem = String.valueOf(pDeviceInfoHelper.mTotalMem);
			sTotalStorage = String.valueOf(pDeviceInfoHelper.mTotalSpace);
			
			sGpuRenderer = pDeviceInfoHelper.mGfxRenderer;
			sGPuVersion = pDeviceInfoHelper.mGfxVersion;
			sGpuVendor = pDeviceInfoHelper.mGfxVendor;
		}
		else
		{
			// basic version
			sMaxCpuFreq = SystemInfo.getMaxCpuFreq();
			// On this path the CPU model is the "Hardware" entry of SystemInfo.getCpuInfo(), and
			// the GPU fields keep their "-1" placeholders.
			sCpuModel = SystemInfo.getCpuInfo().get("Hardware");
			sCpuCoreNum = String.valueOf(SystemInfo.getNumberOfCores());
			
			sTotalMem = String.valueOf(SystemInfo.getTotalMemory(context));
			sTotalStorage = String.valueOf(SystemInfo.getTotalExternalStorage(context));
		}
	}
}
