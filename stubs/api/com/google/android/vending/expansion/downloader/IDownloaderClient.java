// Stand-in for the Play expansion-file downloader library's IDownloaderClient
// (com.google.android.vending.expansion.downloader): the callbacks a download client receives from the service, and
// the two download states the service stand-in reports.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {
    int STATE_DOWNLOADING = 4;
    int STATE_PAUSED_BY_REQUEST = 7;

    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
