// Stand-in for the pre-download module's package states (see BgPreDownloadManager).
package com.belmeno.mgpa.bgdownload.core;

public class PreDownloadPkg {
    public enum DownloadStatus {
        WAITING, DOWNLOADING, COMPLETE, FAILED
    }
}
