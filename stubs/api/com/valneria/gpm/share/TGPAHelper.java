// Stand-in for the bridge to the TGPA SDK, which the program does not hold: there is no xid, so it is "".
package com.valneria.gpm.share;

public class TGPAHelper {
    public static String getXid() {
        return "";
    }
}
