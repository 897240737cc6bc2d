/*
 * Locates the app's main and patch expansion (OBB) archives under shared storage, opens them
 * through the Play expansion zip library, and serves existence checks and whole-file reads from
 * them as static calls. init must run first with an Activity: it fills the paths, versions and two
 * archive handles that every other method reads, and later calls do nothing. zipFile indexes main
 * and patch together, while zipFileMain indexes the main archive alone, so callers can ask which
 * one holds an entry. Lookups log failures and return false, null or an empty string instead of
 * throwing.
 */
package com.tencent.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.util.Log;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class UnityAndroidObbReader 
{
	public static String obbPathMain;
	public static String obbPathPatch;
	/**
	 * Combined index of main plus patch entries; null until init opens it.
	 */
	private static ZipResourceFile zipFile = null;
	/**
	 * Index of the main archive alone; stays null when no main archive file was found.
	 */
	private static ZipResourceFile zipFileMain = null;
	
	private static int mainVersion = 0;
	private static int patchVersion = 0;
	private static Activity sActivity;
	private static long longVersionCode = 0;
	
	private static boolean isInit = false;
	
	/**
	 * Runs once, because isInit is set even when the package lookup failed; later calls never
	 * retry, and both versions then stay 0.
	 */
	public static void init(Object activity)
	{		
		if (!isInit)
		{
			sActivity = (Activity)activity;
			Context context=sActivity.getBaseContext();	
			try{
				PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				longVersionCode = pinfo.getLongVersionCode();
				int versionNumber = (int) longVersionCode;
				Log.v("UAOR", mainVersion + " versionP " 
						 + patchVersion + " " + versionNumber + " " + longVersionCode);
				// Both file names embed the full version code, e.g. code 57 gives
				// <storage>/Android/obb/<package>/main.57.<package>.obb.
				obbPathMain = Environment.getExternalStorageDirectory().getAbsolutePath() 
						+ "/Android/obb/" + context.getPackageName() + File.separator + "main." + longVersionCode + "." + context.getPackageName() + ".obb";
				// A version counts only when its file exists; 0 makes the library skip that
				// archive.
				mainVersion = new File(obbPathMain).exists() ? (int)longVersionCode : 0;
				
				obbPathPatch = Environment.getExternalStorageDirectory().getAbsolutePath() 
						+ "/Android/obb/" + context.getPackageName() + File.separator + "patch." + longVersionCode + "." + context.getPackageName() + ".obb";
				patchVersion = new File(obbPathPatch).exists() ? (int)longVersionCode : 0;
			}
			catch (Exception e) {
				Log.v("UAOR", e.toString());
			}
			
			Log.v("UAOR",mainVersion + " version" + " " + patchVersion);
			
			isInit = true;
			
			try{
				// Passing both versions yields one index in which the patch archive's entries
				// overlay the main archive's.
				zipFile = APKExpansionSupport.getAPKExpansionZipFile(sActivity, mainVersion, patchVersion);
				if (mainVersion > 0)
				{
					zipFileMain =APKExpansionSupport.getAPKExpansionZipFile(sActivity, mainVersion, 0);
					
					if (zipFileMain != null)
						Log.v("UAOR", mainVersion + " versionMain " + zipFileMain.toString());
					else
						Log.v("UAOR", mainVersion + " versionMain " + "null");
				}
				else
				{
					zipFileMain = null;
				}
			}
			catch (Exception e) {
				Log.v("UAOR", e.toString());
			}
		}
	}
	
	public static boolean isFileExists(String fileName)
	{
		boolean flag = false;
		// Searches the combined index, so an entry in either archive counts; the probe stream is
		// closed right away.
		if(zipFile != null)
		{
			try{
				InputStream ins = zipFile.getInputStream(fileName);
				if (ins != null)
				{
					flag = true;
					ins.close();
				}
			}
			catch (Exception e) {
				Log.v("UAOR", e.toString());
			}
		}
		else
		{
			Log.e("UAOR", "no expansion file.");
		}
		return flag;
	}

	public static boolean isFileExistsInMain(String fileName)
	{
		return isFileExistsWithObbParam(fileName, true);
	}
	
	/**
	 * With paramInMain true only the main archive is checked; with false the combined
	 * main-plus-patch index is checked, the same as isFileExists.
	 */
	public static boolean isFileExistsWithObbParam(String fileName, boolean paramInMain)
	{
		boolean flag = false;
		if (paramInMain)
		{
			if(zipFileMain != null)
			{
				try{
					InputStream ins = zipFileMain.getInputStream(fileName);
					if (ins != null)
					{
						flag = true;
						ins.close();
					}
				}
				catch (Exception e) {
					Log.v("UAOR", "isFileExistsWithObbParam main " + e.toString());
				}
			}
			else
			{
				Log.e("UAOR", "isFileExistsWithObbParam no expansion file main.");
			}
		}
		else
		{
			if(zipFile != null)
			{
				try{
					InputStream ins = zipFile.getInputStream(fileName);
					if (ins != null)
					{
						flag = true;
						ins.close();
					}
				}
				catch (Exception e) {
					Log.v("UAOR", "isFileExistsWithObbParam patch " + e.toString());
				}
			}
			else
			{
				Log.e("UAOR", "isFileExistsWithObbParam no expansion file patch.");
			}
		}
		

		return flag;
	}
	
	/**
	 * Reads the whole entry into memory in 8 KB chunks until end of stream; returns null when no
	 * archive is open or the read throws.
	 */
	public static byte[] getBytes(String fileName)
	{
		byte[] buffer = null;
		if(zipFile != null)
		{
			try{
				InputStream ins = zipFile.getInputStream(fileName);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] chunk = new byte[8192];
				int n;
				while ((n = ins.read(chunk)) != -1)
					bos.write(chunk, 0, n);
				buffer = bos.toByteArray();
				ins.close();
			}
			catch (Exception e) {
				Log.v("UAOR", e.toString());
			}
		}
		else
		{
			Log.e("UAOR", "getBytes no expansion file.");
		}
		return buffer;
	}
	
	public static String getString(String fileName)
	{
		byte[] buffer = getBytes(fileName);
		// Null bytes from getBytes become an empty string, so callers cannot tell a missing entry
		// from an empty one.
		String result = "";
		if (buffer != null)
		{
			try
			{
				result = new String(buffer, "utf-8");
			}
			catch (Exception e) {
				Log.v("UAOR", "getBytes " + e.toString());
			}
		}
		return result;
	}
}
