// Stand-in for the Play expansion-file downloader library's DownloaderClientMarshaller
// (com.google.android.vending.expansion.downloader). There is no store here: startDownloadServiceIfRequired checks the
// main expansion file and starts the service when it is missing; the stub's connect reaches that service once it runs
// (DownloaderService.bind) and its messenger hands the state changes the service sends to the client.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import java.io.File;

public class DownloaderClientMarshaller {
    private static final int NO_DOWNLOAD_REQUIRED = 0;
    private static final int DOWNLOAD_REQUIRED = 2;

    private static final String EXTRA_PENDING_INTENT = "EPI";

    /** A state change from the service to its client: the new state in arg1. */
    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;

    public static IStub CreateStub(final IDownloaderClient itf, Class<?> downloaderService) {
        final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
                    itf.onDownloadStateChanged(msg.arg1);
                }
            }
        });
        return new IStub() {
            @Override
            public Messenger getMessenger() {
                return messenger;
            }

            @Override
            public void connect(Context c) {
                DownloaderService.bind(itf);
            }

            @Override
            public void disconnect(Context c) {
                DownloaderService.unbind(itf);
            }
        };
    }

    /**
     * Returns NO_DOWNLOAD_REQUIRED when the main expansion file for the installed versionCode exists; otherwise
     * starts serviceClass with notificationClient as extra and returns DOWNLOAD_REQUIRED.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException {
        PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        String fileName = Helpers.getExpansionAPKFileName(context, true, pi.versionCode);
        if (new File(Helpers.generateSaveFileName(context, fileName)).exists()) {
            return NO_DOWNLOAD_REQUIRED;
        }
        Intent fileIntent = new Intent(context, serviceClass);
        fileIntent.putExtra(EXTRA_PENDING_INTENT, notificationClient);
        context.startService(fileIntent);
        return DOWNLOAD_REQUIRED;
    }

    /**
     * As above, with the PendingIntent taken from the intent's extra.
     */
    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException {
        PendingIntent pendingIntent = notificationClient.getParcelableExtra(EXTRA_PENDING_INTENT);
        return startDownloadServiceIfRequired(context, pendingIntent, serviceClass);
    }
}
