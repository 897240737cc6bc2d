// Stand-in for the accelerator's native library (its JNI entry com.melvatia.sdk.base.jni.InoJniWrapper). The
// native side is not rebuilt: nothing is prepared or measured (-1), and no hook pointer exists (0).
package com.melvatia.sdk.base.jni;

public class InoJniWrapper {

    public static int prepare(String proxyIp1, int proxyPort1, String proxyIp2, int proxyPort2, String proxyIp3,
                              String proxyIp4, int proxyPort4, boolean flag) {
        return -1;
    }

    public static int prepareExport(int ip, int port, boolean flag) {
        return -1;
    }

    public static int endInoSpeed() {
        return -1;
    }

    public static int getForwardDelay(int fd, int ip, int port, int seq, int tos) {
        return -1;
    }

    public static int getMatchForwardDelay(int fd, int ip, int port, int seq, int tos, String msg) {
        return -1;
    }

    public static int getExportDelay(int fd, int seq, int tos) {
        return -1;
    }

    public static int getV6ExportDelay(int ip, int seq, int timeout) {
        return -1;
    }

    public static long getInoSendToPtr() {
        return 0;
    }

    public static long getInoRecvFromPtr() {
        return 0;
    }

    public static long getInoSendMsgPtr() {
        return 0;
    }

    public static long getInoRecvMsgPtr() {
        return 0;
    }

    public static long getInoConnectPtr() {
        return 0;
    }

    public static long getInoSendPtr() {
        return 0;
    }

    public static long getInoRecvPtr() {
        return 0;
    }
}
