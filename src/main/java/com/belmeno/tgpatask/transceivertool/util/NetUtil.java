package com.belmeno.tgpatask.transceivertool.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;
import com.belmeno.tgpatask.transceivertool.model.NetworkData;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class NetUtil {
    /** Content after this prefix is hex; otherwise it is sent as UTF-8 text. */
    private static final String HEX_PREFIX = "*#9527#";
    private static final int TCP_TIMEOUT_MS = 3000;

    /** "WIFI", "2G" to "5G", "NONE" without a connection, else "UNKNOWN". */
    public static String getNetworkState(Context context) {
        if (context == null) {
            return "UNKNOWN";
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "NONE";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return "UNKNOWN";
            }
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5G";
                default:
                    return "UNKNOWN";
            }
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[NetUtil.getNetworkState] " + e.toString());
            return "UNKNOWN";
        }
    }

    /** "IPV4", "IPV6" or "IPV4_IPV6" from the addresses of the interfaces that are up. */
    public static String getNetworkProtocol() {
        boolean v4 = false;
        boolean v6 = false;
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        v4 = true;
                    } else if (address instanceof Inet6Address && !address.isLinkLocalAddress()) {
                        v6 = true;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[NetUtil.getNetworkProtocol] " + e.toString());
        }
        if (v4 && v6) {
            return "IPV4_IPV6";
        }
        return v6 ? "IPV6" : v4 ? "IPV4" : "UNKNOWN";
    }

    public static boolean isIPv4(String ip) {
        return ip != null && ip.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    }

    /** The host's addresses from the system resolver; empty when it does not resolve. */
    public static ArrayList<String> getIPByLocalDns(String host) {
        ArrayList<String> ips = new ArrayList<>();
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                ips.add(address.getHostAddress());
            }
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, String.format("[NetUtil.getIPByLocalDns] %s %s", host, e.toString()));
        }
        return ips;
    }

    /** The first IPv4 address that is not loopback, or "". */
    public static String getInnerIPAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[NetUtil.getInnerIPAddress] " + e.toString());
        }
        return "";
    }

    public static byte[] generateBytesFromString(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private static byte[] contentBytes(String content) {
        if (content == null) {
            return new byte[0];
        }
        if (content.startsWith(HEX_PREFIX)) {
            return generateBytesFromString(content.substring(HEX_PREFIX.length()));
        }
        return content.getBytes(StandardCharsets.UTF_8);
    }

    private static float msSince(long startNanos) {
        return (System.nanoTime() - startNanos) / 1e6f;
    }

    /** One entry per packet; the RTT runs from the send to the echoed reply. */
    public static ArrayList<NetworkData> sendUDPClient(String ip, int port, int count, String content, int timeoutMs, int intervalMs) {
        ArrayList<NetworkData> list = new ArrayList<>();
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] payload = contentBytes(content);
            socket.setSoTimeout(timeoutMs);
            InetAddress target = InetAddress.getByName(ip);
            for (int i = 0; i < count; i++) {
                if (i > 0 && intervalMs > 0) {
                    Thread.sleep(intervalMs);
                }
                // A reply that came after its packet's timeout is dropped here, so that it is not
                // taken for this packet's reply.
                socket.setSoTimeout(1);
                try {
                    while (true) {
                        socket.receive(new DatagramPacket(new byte[65507], 65507));
                    }
                } catch (SocketTimeoutException ignored) {
                }
                socket.setSoTimeout(timeoutMs);
                NetworkData data = new NetworkData();
                long start = System.nanoTime();
                try {
                    socket.send(new DatagramPacket(payload, payload.length, target, port));
                    data.mSendTime = msSince(start);
                    long sent = System.nanoTime();
                    DatagramPacket reply = new DatagramPacket(new byte[65507], 65507);
                    socket.receive(reply);
                    data.mRecvTime = msSince(sent);
                    data.mRTT = Math.round(msSince(start));
                    data.mRawContent = new String(reply.getData(), 0, reply.getLength(), StandardCharsets.UTF_8);
                    data.mResult = true;
                } catch (Exception e) {
                    data.mResult = false;
                }
                list.add(data);
            }
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, String.format("[NetUtil.sendUDPClient] %s:%d %s", ip, port, e.toString()));
        }
        return list;
    }

    /** Entry 0 is "connect;ms", then "sendMs;recvMs" per packet with -1 for no reply; empty without a connection. */
    public static ArrayList<String> sendTCPClient(String ip, int port, int count, String content) {
        ArrayList<String> list = new ArrayList<>();
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            byte[] payload = contentBytes(content);
            socket.connect(new InetSocketAddress(ip, port), TCP_TIMEOUT_MS);
            socket.setSoTimeout(TCP_TIMEOUT_MS);
            list.add(String.format(Locale.ENGLISH, "connect;%.3f", msSince(start)));
            OutputStream out = socket.getOutputStream();
            InputStream in = socket.getInputStream();
            byte[] buf = new byte[Math.max(payload.length, 1)];
            int owed = 0;
            for (int i = 0; i < count; i++) {
                long sendStart = System.nanoTime();
                out.write(payload);
                out.flush();
                float sendMs = msSince(sendStart);
                long sent = System.nanoTime();
                String recv;
                int got = 0;
                try {
                    while (owed > 0) {
                        int n = in.read(buf, 0, Math.min(owed, buf.length));
                        if (n < 0) {
                            throw new java.io.EOFException();
                        }
                        owed -= n;
                    }
                    while (got < payload.length) {
                        int n = in.read(buf, got, payload.length - got);
                        if (n < 0) {
                            throw new java.io.EOFException();
                        }
                        got += n;
                    }
                    recv = String.format(Locale.ENGLISH, "%.3f", msSince(sent));
                } catch (Exception e) {
                    owed += payload.length - got;
                    recv = "-1";
                }
                list.add(String.format(Locale.ENGLISH, "%.3f;%s", sendMs, recv));
            }
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, String.format("[NetUtil.sendTCPClient] %s:%d %s", ip, port, e.toString()));
        }
        return list;
    }
}
