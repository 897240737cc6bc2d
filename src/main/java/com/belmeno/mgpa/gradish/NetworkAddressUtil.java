/*
 * Reports the device's active network type and its local addresses, caching the addresses in
 * public static strings. The Wi-Fi IP and gateway come from WifiManager as packed ints and are
 * formatted as dotted IPv4. Cellular addresses come from scanning the network interfaces for the
 * first non-loopback address of the wanted family. Getters fill a cache only while it is empty.
 * refreshAddresses overwrites the Wi-Fi and gateway values but leaves the cellular ones alone.
 * getActiveNetworkType and isWifiTransportAvailable query ConnectivityManager directly on every
 * call.
 */
package com.belmeno.mgpa.gradish;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.belmeno.mgpa.toolkit.util.AppUtil;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public abstract class NetworkAddressUtil {
    /**
     * 各种网络类型对应的地址枚举
     */
    public enum AddressType {
        CELLULAR_IPV4(0),
        CELLULAR_IPV6(1),
        WIFI_IPV4(2),
        WIFI_IPV6(3);

        int typeCode;
        AddressType(int typeCode) {
            this.typeCode = typeCode;
        }
    }

    /**
     * 缓存本地的各种网络地址
     */
    public static String gatewayAddress = "";
    /**
     * An empty string means not fetched yet. A failed lookup also yields an empty string, so the
     * next getter call retries.
     */
    public static String wifiIpAddress = "";
    public static String cellularIpv4Address = "";
    public static String cellularIpv6Address = "";

    /**
     * 获取指定类型的地址
     * @param addressType 寻址方式
     * @return 地址
     */
    public static String getAddressByType(AddressType addressType) {
        // Both Wi-Fi variants return the same value, because the Wi-Fi lookup only produces a
        // formatted IPv4 string. A null addressType matches no branch and gets the empty string.
        if (addressType == AddressType.WIFI_IPV4 || addressType == AddressType.WIFI_IPV6) {
            return getWifiIpAddress();
        } else if (addressType == AddressType.CELLULAR_IPV4) {
            return getCellularAddress(false);
        } else if (addressType == AddressType.CELLULAR_IPV6) {
            return getCellularAddress(true);
        }

        return "";
    }


    /**
     * 1. 获取当前网络连接的网络类型
     * 2. 返回码对应:
     * 0.未知类型
     * 1.wifi
     * 2.2g/3g
     * 3.以太网络
     */
    public static String getActiveNetworkType(Context context) {
        // Checks run in the order Wi-Fi, Ethernet, then mobile, so a device with Wi-Fi and mobile
        // both connected reports 1. CONNECTING counts the same as CONNECTED.
        String retType = "0";
        if (context == null) {
            return retType;
        }
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return retType;
            }
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // With no active network, or one that is not available, the result is 0 before any
            // per-type check runs.
            if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) {
                return retType;
            }
            //wifi
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo != null) {
                NetworkInfo.State wifi = wifiInfo.getState();
                if (wifi != null) {
                    if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
                        retType = "1";
                        return retType;
                    }
                }
            }
            //以太网
            NetworkInfo infoEth = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            if (infoEth != null) {
                NetworkInfo.State ethernet = infoEth.getState();
                if (ethernet != null) {
                    if (ethernet == NetworkInfo.State.CONNECTED || ethernet == NetworkInfo.State.CONNECTING) {
                        retType = "3";
                        return retType;
                    }
                }
            }
            //mobile
            NetworkInfo infoMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (infoMobile != null) {
                NetworkInfo.State mobile = infoMobile.getState();
                if (mobile != null) {
                    if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
                        retType = "2";
                        return retType;
                    }
                }
            }

        } catch (Exception e) {
            // Any exception from the system services is printed, and the method falls through to
            // return 0.
            e.printStackTrace();
        }

        // 如果不能识别当前的网络连接类型，则返回0.
        return retType;
    }

    public static String getGatewayAddress() {
        if (TextUtils.isEmpty(gatewayAddress)) {
            gatewayAddress = fetchGatewayAddress(AppUtil.getAppContext());
        }

        return gatewayAddress;
    }

    public static String getWifiIpAddress() {
        if (TextUtils.isEmpty(wifiIpAddress)) {
            wifiIpAddress = fetchWifiIpAddress(AppUtil.getAppContext());
        }

        return wifiIpAddress;
    }

    /**
     * 获取网关地址: WifiManager.getDhcpInfo().gateway
     */
    private static String fetchGatewayAddress(Context context) {
        // Unlike fetchWifiIpAddress, this lookup has no try/catch. A missing WifiManager or
        // missing DHCP info therefore propagates to the caller, including refreshAddresses.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return formatIpv4(wm.getDhcpInfo().gateway);
    }

    /**
     * 获取WifiIp: WifiManager.getConnectionInfo().getIpAddress()
     */
    private static String fetchWifiIpAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return formatIpv4(wm.getConnectionInfo().getIpAddress());
        } catch (Exception e) {
            // Any failure yields an empty string, which the getter treats as not cached.
            return "";
        }
    }

    public static boolean isWifiTransportAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());

        // Missing capabilities, or a network the system has not validated, yield false even when
        // Wi-Fi is the transport.
        if (null != networkCapabilities && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        }

        return false;
    }

    /**
     * 格式化IP
     */
    private static String formatIpv4(int ip) {
        // The int holds the first octet in its low byte, so each byte is shifted down and masked.
        // For example, 0x0101A8C0 gives 192.168.1.1. Masking after the shift keeps the sign bits
        // of a negative int out of the last octet.
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
    }

    public static String getCellularAddress(boolean isIpv6) {
        if (isIpv6) {
            if (TextUtils.isEmpty(cellularIpv6Address)) {
                // IPv4 and IPv6 each have their own cache, so one family's lookup never overwrites
                // the other's value.
                cellularIpv6Address = findHostAddress(isIpv6);
            }

            return cellularIpv6Address;
        } else {
            if (TextUtils.isEmpty(cellularIpv4Address)) {
                cellularIpv4Address = findHostAddress(isIpv6);
            }

            return cellularIpv4Address;
        }
    }

    /**
     * Interfaces are not filtered by name or type, so the first non-loopback address of the wanted
     * family on any interface is returned, in enumeration order. A SocketException, or finding no
     * match, yields an empty string.
     */
    private static String findHostAddress(boolean isIpv6) {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                Enumeration<InetAddress> enumIpAddresses = networkInterface.getInetAddresses();

                while (enumIpAddresses.hasMoreElements()) {
                    InetAddress ipAddress = enumIpAddresses.nextElement();

                    if (isIpv6) {
                        if (!ipAddress.isLoopbackAddress() && ipAddress instanceof Inet6Address) {
                            return ipAddress.getHostAddress();
                        }
                    } else {
                        if (!ipAddress.isLoopbackAddress() && ipAddress instanceof Inet4Address) {
                            return ipAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException ex) {
        }

        return "";
    }

    /**
     * Fetches both values fresh even when they are cached. Only the Wi-Fi IP and the gateway are
     * replaced, and the gateway lookup can throw.
     */
    public static void refreshAddresses(Context context) {
        wifiIpAddress = fetchWifiIpAddress(context);
        gatewayAddress = fetchGatewayAddress(context);
    }
}
