/*
 * Supplies the settings the expansion-file downloader asks for: the licensing public key read from
 * this app's manifest meta-data, the salt array, and the receiver class used for alarms. The alarm
 * receiver named here in turn restarts this service.
 */
package com.google.android.vending.custom;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class obbDownloaderService extends DownloaderService {
	
	/**
	 * Handed out by getSALT, so the downloader gets this same array every time.
	 */
	public static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0 };

	@Override
	public String getPublicKey() {
		// The key lives under the meta-data name BASE64_PUBLIC_KEY in this app's own manifest, so
		// changing it needs no code change.
		try {
			// get the base64 key from AndroidManifest.xml
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

			String base64 = ai.metaData.getString("BASE64_PUBLIC_KEY");

            return base64;
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Reached only when this app's own package can't be looked up.
		return "";
	}

	@Override
	public byte[] getSALT() {
		return SALT;
	}

	@Override
	public String getAlarmReceiverClassName() {
		return obbAlarmReceiver.class.getName();
	}
}
