/*
 * Starts the expansion-file download service when a broadcast arrives, if it is still needed; a
 * missing package is only printed as a stack trace.
 */
package com.google.android.vending.custom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class obbAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, obbDownloaderService.class);
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
