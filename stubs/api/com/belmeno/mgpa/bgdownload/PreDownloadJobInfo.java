// Stand-in for the pre-download module's task list (see BgPreDownloadManager).
package com.belmeno.mgpa.bgdownload;

import com.belmeno.mgpa.bgdownload.core.PreDownloadPkg;

import java.util.List;

public class PreDownloadJobInfo {
    public List<PreDownloadPkgInfo> fileTasks;

    public static class PreDownloadPkgInfo {
        public PreDownloadPkg.DownloadStatus status;
    }
}
