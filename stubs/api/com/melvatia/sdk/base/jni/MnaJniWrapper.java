// Stand-in for the network-acceleration SDK's native library (its JNI entry com.melvatia.sdk.base.jni.MnaJniWrapper).
// The native side is not rebuilt: no socket is opened (fd 0), no delay is uploaded, no request gets a reply,
// no other value is computed (getInfo and the diagnosis texts are ""). The one measurement is the IP-group
// delay test: getIpGroupDelaysWithBinding times, for each "ip:port" of the group in order, a TCP connect
// (protocol 6) or a UDP packet of pkgSize bytes and its reply, within timeout ms (-1 when none comes), and
// answers "ip:delay" joined by ",". The calls that hand something to the native side print it as
// "native MnaJniWrapper.METHOD ARGS" and keep the line in `calls`.
package com.melvatia.sdk.base.jni;

import com.melvatia.sdk.base.jni.entity.CloudRet;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MnaJniWrapper {
    /** The printed lines, oldest first. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    private static void print(String method, Object... args) {
        StringBuilder sb = new StringBuilder("native MnaJniWrapper.").append(method);
        for (Object arg : args) {
            sb.append(' ').append(arg);
        }
        calls.add(sb.toString());
        System.out.println(sb);
    }

    public static int getFd(int timeout) {
        return 0;
    }

    public static int getV6Fd(int timeout) {
        return 0;
    }

    public static void closeFd(int fd) {
    }

    public static int setFdTos(int fd, int tos) {
        return -1;
    }

    public static String getIpGroupDelaysWithBinding(String ipPortGroup, int interval, int pkgSize, int timeout, int protocol, int networkType) {
        StringBuilder sb = new StringBuilder();
        for (String item : ipPortGroup.split(",")) {
            int pos = item.indexOf(":");
            if (pos < 0) {
                continue;
            }
            String ip = item.substring(0, pos);
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(ip).append(':').append(measureDelay(ip, item.substring(pos + 1), pkgSize, timeout, protocol));
        }
        return sb.toString();
    }

    /**
     * Milliseconds, rounded up as the SDK's pings are, from the TCP connect (protocol 6) or UDP send until
     * done or answered; -1 when none within timeout.
     */
    private static long measureDelay(String ip, String port, int pkgSize, int timeout, int protocol) {
        try {
            InetSocketAddress address = new InetSocketAddress(ip, Integer.parseInt(port));
            // Instant, not System.nanoTime: on the host the latter reads Robolectric's clock, which stands still.
            Instant start = Instant.now();
            if (protocol == 6) {
                try (Socket socket = new Socket()) {
                    socket.connect(address, timeout);
                }
            } else {
                try (DatagramSocket socket = new DatagramSocket()) {
                    socket.setSoTimeout(timeout);
                    socket.connect(address);
                    start = Instant.now();
                    socket.send(new DatagramPacket(new byte[pkgSize], pkgSize));
                    socket.receive(new DatagramPacket(new byte[65535], 65535));
                }
            }
            return (Duration.between(start, Instant.now()).toNanos() + 999_999) / 1_000_000;
        } catch (Exception e) {
            return -1;
        }
    }

    public static CloudRet requestGameStatus(int fd, String ip, int port, int appId, int versionCode, int type, String json, int timeout) {
        print("requestGameStatus", fd, ip, port, appId, versionCode, type, json, timeout);
        return null;
    }

    public static int checkTypeAndMsgValid(int msgSubType, long oneAssistMask, long twoPlusAssistMask, String msg) {
        return 0;
    }

    public static void setGameAssistFilterConfig(String config) {
        print("setGameAssistFilterConfig", config);
    }

    public static int uploadFullFile(String ip, int port, String filePath, boolean pause, int appId, int devKey, String md5,
                                     String pvpId, String openId, int maxBytes, int timeoutMillis) {
        print("uploadFullFile", ip, port, filePath, pause, appId, devKey, md5, pvpId, openId, maxBytes, timeoutMillis);
        return -1;
    }

    public static String getClockSyncOffset(String ip, int port, int devKey, int param, String ext) {
        return "";
    }

    public static String getDelayDetail(String ip, int port, int devKey, int count, int range, int triggerDelay, int clockOffset, String json) {
        return "";
    }

    public static String getInfo(String input) {
        return "";
    }

    public static void sendToUnity(String message) {
        print("sendToUnity", message);
    }
}
