// Stand-in for the pre-download module's control role (see BgPreDownloadManager).
package com.belmeno.mgpa.bgdownload;

public enum CtrlRole {
    GAME, TGPA, NONE;

    public static CtrlRole toCtrlRole(String role) {
        for (CtrlRole r : values()) {
            if (r.name().equalsIgnoreCase(role)) {
                return r;
            }
        }
        return NONE;
    }
}
