// Stand-in for the Play expansion-file downloader library's IDownloaderService
// (com.google.android.vending.expansion.downloader): the requests a client sends to the download service.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

    void requestPauseDownload();

    void requestContinueDownload();

    void setDownloadFlags(int flags);

    void onClientUpdated(Messenger clientMessenger);
}
