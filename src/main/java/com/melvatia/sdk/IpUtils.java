package com.melvatia.sdk;

import java.net.Inet4Address;
import java.net.InetAddress;

/**
 * IPv4 address helpers: conversions, ranges and name lookup.
 */
public class IpUtils {

    public static boolean isIpv4Format(String ip) {
        if (ip == null) {
            return false;
        }
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (part.isEmpty() || part.length() > 3) {
                return false;
            }
            for (int i = 0; i < part.length(); i++) {
                if (!Character.isDigit(part.charAt(i))) {
                    return false;
                }
            }
            if (Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }

    public static boolean isValidIp(String ip) {
        return isIpv4Format(ip) && !"0.0.0.0".equals(ip) && !"255.255.255.255".equals(ip);
    }

    /**
     * Big-endian: "1.2.3.4" gives 0x01020304; 0 for text that is no IPv4 address.
     */
    public static int ipToInt(String ip) {
        if (!isIpv4Format(ip)) {
            return 0;
        }
        int value = 0;
        for (String part : ip.split("\\.")) {
            value = (value << 8) | Integer.parseInt(part);
        }
        return value;
    }

    public static String intToIp(int ip) {
        return ((ip >>> 24) & 0xFF) + "." + ((ip >>> 16) & 0xFF) + "." + ((ip >>> 8) & 0xFF) + "." + (ip & 0xFF);
    }

    public static int reverseBytes(int value) {
        return Integer.reverseBytes(value);
    }

    /**
     * An address in network byte order as Android's DhcpInfo holds it (first octet lowest).
     */
    public static String netSeqToIp(int netSeq) {
        return intToIp(reverseBytes(netSeq));
    }

    public static boolean isPrivateIp(String ip) {
        return isInRange(ip, "10.0.0.0", 8) || isInnerLanIp(ip);
    }

    /**
     * A home LAN address: 172.16/12 or 192.168/16.
     */
    public static boolean isInnerLanIp(String ip) {
        return isInRange(ip, "172.16.0.0", 12) || isInRange(ip, "192.168.0.0", 16);
    }

    /**
     * A home or carrier LAN address: the inner LAN ranges, 10/8 and 100.64/10.
     */
    public static boolean isLanIp(String ip) {
        return isPrivateIp(ip) || isInRange(ip, "100.64.0.0", 10);
    }

    private static boolean isInRange(String ip, String net, int prefix) {
        if (!isIpv4Format(ip)) {
            return false;
        }
        int mask = -1 << (32 - prefix);
        return (ipToInt(ip) & mask) == (ipToInt(net) & mask);
    }

    public static String resolveIp(String host) {
        return toIpAddress(host);
    }

    /**
     * The address of host, or of the configured server host when host is empty.
     */
    public static String resolveServerIp(String host) {
        return resolveIp(host == null || host.isEmpty() ? Config.getServerHost() : host);
    }

    /**
     * A literal address as it is, else the host's first IPv4 address; "0.0.0.0" when there is none.
     */
    public static String toIpAddress(String host) {
        if (host == null || host.isEmpty()) {
            return "0.0.0.0";
        }
        if (isIpv4Format(host)) {
            return host;
        }
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (address instanceof Inet4Address) {
                    return address.getHostAddress();
                }
            }
        } catch (Exception e) {
            Logger.warn("resolveIp " + host + " failed:" + e);
        }
        return "0.0.0.0";
    }

    public static InetAddress toInetAddress(String ip) {
        if (!isIpv4Format(ip)) {
            return null;
        }
        try {
            return InetAddress.getByName(ip);
        } catch (Exception e) {
            return null;
        }
    }
}
