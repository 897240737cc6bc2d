// Stand-in for the pre-download module's callback interface (see BgPreDownloadManager).
package com.belmeno.mgpa.bgdownload;

import java.util.HashMap;

public interface IBgPreDownloadCallback {
    void notifyCurrentBgDownloadInfo(String info);

    void onTotalProgressChange(int progress);

    void reportInGamePreDownload(HashMap<String, String> params);
}
