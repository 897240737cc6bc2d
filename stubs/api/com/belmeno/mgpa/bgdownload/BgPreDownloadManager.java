// Stand-in for the separate background pre-download module (com.belmeno.mgpa.bgdownload). There is no
// download engine here: init answers false, so the proxy keeps the module unusable; the callback is kept.
package com.belmeno.mgpa.bgdownload;

public class BgPreDownloadManager {
    private static final BgPreDownloadManager INSTANCE = new BgPreDownloadManager();
    private IBgPreDownloadCallback callback;

    public static BgPreDownloadManager getInstance() {
        return INSTANCE;
    }

    public boolean init(PreDownloadConfig config) {
        return false;
    }

    public void start() {
    }

    public void startHotfix(String url) {
    }

    public void stop() {
    }

    public void destroy() {
    }

    public void updateTask() {
    }

    public String queryTask(boolean fromCache) {
        return "";
    }

    public PreDownloadJobInfo getTasks() {
        return null;
    }

    public void setBgPreDownloadCallback(IBgPreDownloadCallback callback) {
        this.callback = callback;
    }
}
