// Stand-in for the Play expansion-file downloader library's IDownloaderClient
// (com.google.android.vending.expansion.downloader): the callbacks a download client receives from the service.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {
    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
