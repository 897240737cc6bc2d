/*
 * Reads assets packed in the APK through the Activity's AssetManager and adds device helpers for a
 * Unity game: free storage, clipboard text, device serial and a MAC address. init must be called
 * first with an Activity; until then asset lookups return false or null. Both isFileExists and
 * getBytes record each asset's existence in mFileTable, so a name is probed through the
 * AssetManager only once for the existence check. The MAC lookup chains GetLocalInetAddress into
 * GetMacAddressAboveAndroid7. Failures are logged and turned into 0, empty, false or null results.
 */
package com.tencent.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Hashtable;

public class UnityAndroidReader 
{
	private static AssetManager sAssetManager;
	private static Activity sActivity;
	/**
	 * Asset name to Boolean existence flag; entries are never removed, so a recorded answer holds
	 * for the life of the process.
	 */
	private static Hashtable mFileTable = new Hashtable(); 
	private static boolean isInit = false;
	
	/**
	 * Only the first call takes effect; activities passed in later are ignored.
	 */
	public static void init(Object activity)
	{
		if (!isInit)
		{
			sActivity = (Activity)activity;
			ApplicationInfo info = sActivity.getApplicationInfo();		
			sAssetManager = sActivity.getAssets();
			
			isInit = true;
		}
	}
	
	public static boolean isFileExists(String fileName)
	{
		boolean flag = false;
		
		// A cached answer, true or false, is returned without touching the AssetManager.
		if (mFileTable.containsKey(fileName))
			flag = (boolean)mFileTable.get(fileName);
		else if (sAssetManager != null)
		{
			try{
				// Opening the asset is the existence test; a missing asset throws and is cached as
				// false.
				InputStream ins = sAssetManager.open(fileName);
				flag = true;
				mFileTable.put(fileName, true);
				ins.close();
			}
			catch (Exception e) {
				mFileTable.put(fileName, false);
				Log.v("UAR", e.toString());
			}
		}
		else
		{
			flag = false;
		}
		
		return flag;
	}
	
	/**
	 * Reads the entire asset in 4 KB chunks; the loop ends when read returns 0 or -1.
	 */
	public static byte[] getBytes(String fileName)
	{
		byte[] buffer = null;
		if (sAssetManager != null)
		{
			try{
				InputStream ins = sAssetManager.open(fileName);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] chunk = new byte[4096];
				int n;
				while ((n = ins.read(chunk)) > 0)
					bos.write(chunk, 0, n);
				buffer = bos.toByteArray();
				ins.close();
				// Fills the cache only when the name is absent, so an earlier isFileExists result
				// is never overwritten.
				if (!mFileTable.containsKey(fileName))
					mFileTable.put(fileName, true);
			}
			catch (Exception e) {
				if (!mFileTable.containsKey(fileName))
					mFileTable.put(fileName, false);
				Log.v("UAR", e.toString());
			}
		}
		return buffer;
	}
	
	/**
	 * Returns an empty string for a missing asset or a failed decode, otherwise the bytes decoded
	 * as UTF-8.
	 */
	public static String getString(String fileName)
	{
		byte[] buffer = getBytes(fileName);
		String result = "";
		if (buffer != null)
		{
			try
			{
				result = new String(buffer, "utf-8");
			}
			catch (Exception e) {
				Log.v("UAR", e.toString());
			}
		}
		return result;
	}
	
	public static long GetFreeDiskSpace()
	{
		StatFs statFs;
	    long size = 0;
		try
		{
			File path = Environment.getDataDirectory();
			statFs = new StatFs(path.getPath());
		    long blockSize = statFs.getBlockSizeLong();
		    long blocks = statFs.getAvailableBlocksLong();
		    // Available bytes on the data partition, e.g. 1,000,000 free blocks of 4096 bytes
		    // gives 4,096,000,000; any Throwable leaves 0.
		    size = blocks * blockSize;
		}
		catch(Throwable e)
		{
			Log.v("UAR", e.toString());
		}
		return size;
	}
	
	public static void CopyTextToClipboard(Context context, String pText)
	{
		try
		{
			ClipboardManager myClipboard;  
			myClipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);  
			// The clip label is null; only the plain text is placed on the clipboard.
			ClipData myClip = ClipData.newPlainText(null, pText);  
			myClipboard.setPrimaryClip(myClip);  
		}
		catch(Exception e)
		{
			Log.v("UAR", e.toString());
		}
	}
	
	public static String GetSerialNumber()
	{
		String sRet = "";
		try {
                // When the caller lacks the required permission this throws, is logged, and an
                // empty string is returned.
                sRet = Build.getSerial();
            }
            catch (Exception e) {
                Log.v("UAR", e.toString());
            }
		return sRet;
	}

	/**
	 * The context argument is not consulted; the result comes from the interface that holds the
	 * local IPv4 address, or is null.
	 */
	public static String GetMacAddress(Context context) {
		return GetMacAddressAboveAndroid7();
	}



	/**
	 * Takes the first line of wlan0's address from a shell cat, trimmed; if that yields nothing,
	 * it falls back to eth0's address file.
	 */
	private static String GetMacAddressAboveAndroid6(Context context) {
		String macSerial = "";
		String str = "";
		try {
			Process pp = Runtime.getRuntime().exec(
					"cat /sys/class/net/wlan0/address");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);

			for (; null != str;) {
				str = input.readLine();
				if (str != null) {
					macSerial = str.trim();// 去空格
					break;
				}
			}
		} catch (Exception ex) {
			Log.e("----->NetInfoManager",
					"getMacAddress:" + ex.toString());
		}
		if (macSerial == null || "".equals(macSerial)) {
			try {
				FileReader fr = new FileReader("/sys/class/net/eth0/address");
				StringBuilder sb = new StringBuilder();
				char[] buff = new char[4096];
				int index = fr.read(buff);
				while (index >= 0) {
					sb.append(buff, 0, index);
					index = fr.read(buff);
				}
				// The first 17 characters, upper-cased, are six two-digit hex pairs with five
				// colons; shorter content throws and the empty wlan0 result is returned.
				String result = sb.toString().toUpperCase().substring(0, 17);
				fr.close();
				return result;
			} catch (Exception e) {
				Log.v("UAR", e.toString());
			}
		}
		return macSerial;
	}


	private static String GetMacAddressAboveAndroid7()
	{
        // Finds the interface that owns GetLocalInetAddress's address and formats its hardware
        // address; any failure along the way, such as no address being found, ends in the catch
        // and returns null.
        try
        {
            //或的网络接口信息
            NetworkInterface byInetAddress = NetworkInterface.getByInetAddress(GetLocalInetAddress());
            //获取MAC地址
            byte[] mac = byInetAddress.getHardwareAddress();
            //字符串缓存
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < mac.length; i++) {
                if (i != 0) {
                    stringBuffer.append(':');
                }
                //字节转换为整数并且处理负数
                String temp = Integer.toHexString(mac[i] & 0xFF);
                // Masking with 0xFF turns a negative byte positive, and single digits get a
                // leading 0: byte -6 becomes 250, giving "fa", and byte 10 gives "a", padded to
                // "0a".
                stringBuffer.append(temp.length() == 1 ? 0 + temp : temp);
            }
            // E.g. bytes 10, -6, 0, 1, 2, 3 yield 0A:FA:00:01:02:03.
            return stringBuffer.toString().toUpperCase();
        }
        catch (Exception e)
        {
            Log.v("UAR", e.toString());
            return null;
        }
    }
	
    //获取地址
    private static InetAddress GetLocalInetAddress()
    {
        // Walks every interface and address, keeping the first one that is not loopback and whose
        // text has no ':', which rules out IPv6; returns null when none qualifies or enumeration
        // fails.
        InetAddress ip = null;
        try
        {
            //列举
            Enumeration<NetworkInterface> en_netInterface = NetworkInterface.getNetworkInterfaces();
            //是否还有元素
            while (en_netInterface.hasMoreElements())
            {
                //得到下一个元素
                NetworkInterface ni = en_netInterface.nextElement();
                //得到所有的ip地址
                Enumeration<InetAddress> en_ip = ni.getInetAddresses();
                while (en_ip.hasMoreElements())
                {
                    ip = en_ip.nextElement();
                    if (!ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":") == -1)
                        break;
                    else
                        ip = null;
                }
                // ip is reset to null after each rejected address, so this break fires only on a
                // real match.
                if (ip != null)
                    break;
            }
        }
        catch (SocketException e)
        {
        	Log.v("UAR", e.toString());
        }
        return ip;
    }
}
