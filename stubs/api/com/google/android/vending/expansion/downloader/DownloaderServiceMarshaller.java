// Stand-in for the Play expansion-file downloader library's DownloaderServiceMarshaller
// (com.google.android.vending.expansion.downloader). There is no store to download from here, so the proxy
// to the service does nothing.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public class DownloaderServiceMarshaller {

    public static IDownloaderService CreateProxy(Messenger msg) {
        return new IDownloaderService() {
            @Override
            public void requestPauseDownload() {
            }

            @Override
            public void requestContinueDownload() {
            }

            @Override
            public void setDownloadFlags(int flags) {
            }

            @Override
            public void onClientUpdated(Messenger clientMessenger) {
            }
        };
    }
}
