// Stand-in for the pre-download module's start settings (see BgPreDownloadManager).
package com.belmeno.mgpa.bgdownload;

public class PreDownloadConfig {
    public final boolean enable;
    public final String dir;
    public final long spaceLimit;
    public final String extra;
    public final CtrlRole role;
    public final boolean notify;

    public PreDownloadConfig(boolean enable, String dir, long spaceLimit, String extra, CtrlRole role, boolean notify) {
        this.enable = enable;
        this.dir = dir;
        this.spaceLimit = spaceLimit;
        this.extra = extra;
        this.role = role;
        this.notify = notify;
    }
}
