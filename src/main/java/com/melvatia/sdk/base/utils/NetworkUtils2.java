/*
 * Reports the device's network state for the rest of the SDK: the connection type as a small
 * integer code, DNS servers, the gateway address, interface addresses, VPN presence, signal values
 * and a count of devices on the local subnet. Most public methods resolve the type code first,
 * through getNetworkType or getNetworkTypeCached, and the is*Type predicates and helpers branch on
 * it. The code 4 is Wi-Fi, 5 is Ethernet, 6 is Bluetooth and the values 1, 2, 3, 7 and 8 are
 * mobile classes, as getNetworkTypeName spells out. getRouterTerminalInfo drives the subnet scan:
 * it first tries countReachableIps, which probes addresses and then reads the ARP or neighbour
 * table, and falls back to scanIpRange, which spreads PingTask2 probes over a thread pool. The
 * only state kept between calls is lastTerminalCount.
 */
package com.melvatia.sdk.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.melvatia.sdk.IpUtils;
import com.melvatia.sdk.Logger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 获得网络的基础信息类
 */

public final class NetworkUtils2 {
    /**
     * Holds the terminal count from the last getRouterTerminalInfo call that reached a scan, or -1
     * until one has. Calls that return early with a status code leave it unchanged.
     */
    private static int lastTerminalCount = -1;

    /**
     * Needs API 23 for getActiveNetwork, so older devices always get an empty list. On newer
     * devices the list comes from the active network's LinkProperties, and an empty list is also
     * returned when the connectivity service or the link properties are missing.
     */
    public static List<InetAddress> getDnsServers2(Context context) {
        if (DeviceInfo.VersionInfo.sdkInt >= 23) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                Network network = connectivityManager.getActiveNetwork();
                LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
                if (linkProperties != null) {
                    return linkProperties.getDnsServers();
                }
            }
        }

        return Collections.emptyList();
    }

    /**
     * For the mobile codes 1, 2, 3, 7 and 8 the value comes from CellSignalHelper.getLevel(), and
     * for Wi-Fi (4) from WifiUtil. Any other code, including Ethernet and 0, gives -1.
     */
    public static int getSignalStrength(Context context, int networkType) {
        if (isMobileType(networkType)) {
            return CellSignalHelper.getLevel();
        } else if (isWifiType(networkType)) {
            return WifiUtil.getSignalStrength(context);
        }

        return -1;
    }

    /**
     * Mirrors getSignalStrength but reads CellSignalHelper.getDbm() for mobile codes and
     * WifiUtil.getSignalLevel for Wi-Fi. Its fallback for other codes is 1, not -1.
     */
    public static int getSignalLevel(Context context, int networkType) {
        if (isMobileType(networkType)) {
            return CellSignalHelper.getDbm();
        } else if (isWifiType(networkType)) {
            return WifiUtil.getSignalLevel(context);
        }

        return 1;
    }

    /**
     * Passes a null NetworkInfo, so getNetworkClassFromInfo skips its NetworkInfo step and relies
     * only on the phone-state path. Without that permission the result is 0.
     */
    public static int getNetworkClass(Context context) {
        return getNetworkClassFromInfo(context, (NetworkInfo) null);
    }

    /**
     * Always queries the system afresh and ignores the NetworkChangeReceiver cache.
     */
    public static int getNetworkType(Context context) {
        return getNetworkTypeCached(context, false);
    }

    /**
     * Returns the netId only when the active network runs on an interface whose name contains
     * "wlan". Every other case yields 0, including API levels below 23, a missing service, missing
     * link properties and a mobile or Ethernet interface.
     */
    public static int getWifiNetId(Context context) {
        if (DeviceInfo.VersionInfo.sdkInt < 23) {
            return 0;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return 0;
        }
        Network currentNetwork = connectivityManager.getActiveNetwork();
        LinkProperties linkProperties = connectivityManager.getLinkProperties(currentNetwork);
        if (linkProperties == null) {
            return 0;
        }
        String interfaceName = linkProperties.getInterfaceName();
        if (interfaceName != null && interfaceName.contains("wlan")) {
            return getNetIdFromNetwork(currentNetwork);
        }
        return 0;
    }

    public static boolean isHighSpeedMobile(Context context) {
        return isHighSpeedMobileType(NetworkUtils2.getNetworkType(context));
    }

    public static boolean isEthernet(Context context) {
        return isEthernetType(NetworkUtils2.getNetworkType(context));
    }

    public static boolean isUnknownNetwork(Context context) {
        return isUnknownType(NetworkUtils2.getNetworkType(context));
    }

    public static boolean isLowSpeedNetwork(Context context) {
        return isLowSpeedType(NetworkUtils2.getNetworkType(context));
    }

    public static boolean isWifi(Context context) {
        return isWifiType(NetworkUtils2.getNetworkType(context));
    }

    /**
     * Refreshes the Wi-Fi state and registers the cell signal listener, which the signal getters
     * above read from. A null context makes this a no-op.
     */
    public static void resetNetworkCache(Context context) {
        if (context != null) {
            WifiUtil.updateWifiState(context);
            CellSignalHelper.registerSignalListener(context);
        }
    }

    /**
     * 获取网络连接状态
     *
     * @return int 网络连接类型
     */
    public static int getNetworkTypeCached(Context context, boolean useCache) {
        // The 0 default matters: with useCache false, a null context, a missing service or an
        // exception all produce 0. With useCache true and a negative cached value, that negative
        // value is returned in those same failure cases.
        int cachedNetworkType = 0;
        if (useCache) {
            cachedNetworkType = NetworkChangeReceiver.getCachedNetworkType();
            // Only non-negative cached values count as valid, so a negative cache entry falls
            // through to a live query.
            if (cachedNetworkType >= 0) {
                return cachedNetworkType;
            }
        }
        try {
            if (context != null) {
                ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectManager != null) {
                    int networkType = 0;
                    NetworkInfo mNetworkInfo = connectManager.getActiveNetworkInfo();

                    // Maps the active connection to the code set: Wi-Fi to 4, Ethernet to 5,
                    // Bluetooth to 6 and mobile to the class from getNetworkClassFromInfo. Any
                    // other type, and no active network at all, leaves 0.
                    if (mNetworkInfo != null) {
                        if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            networkType = 4;
                        } else if (mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            networkType = getNetworkClassFromInfo(context, mNetworkInfo);
                        } else if (mNetworkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                            networkType = 5;
                        } else if (mNetworkInfo.getType() == ConnectivityManager.TYPE_BLUETOOTH) {
                            networkType = 6;
                        }
                    }
                    return networkType;
                }
            }
        } catch (Exception e) {
            Logger.debug("getNetworkState exception:" + e.getMessage());
        }
        return cachedNetworkType;
    }

    /**
     * ping网关
     *
     * @return delay
     */
    public static int pingGateway(Context context, int timeoutMillis) {
        // The result is whatever PingUtil.pingDelay returns, or -2 if an exception is thrown
        // anywhere along the way.
        int avgDelay = 0;
        try {
            int networkType = getNetworkType(context);
            String ip = getGatewayIp(context, networkType);
            avgDelay = PingUtil.pingDelay(ip, timeoutMillis);
            Logger.debug("pingGateway, ip: " + ip + ", avgDelay: " + avgDelay);
        } catch (Exception e) {
            Logger.debug("pingGateway, exception:" + e.getMessage());
            avgDelay = -2;
        }
        return avgDelay;
    }

    /**
     * 获取各可用网络的类型、Tun ip地址、接口名和网关
     */
    public static InterfaceInfo getInterfaceInfo(Context context) {
        // Builds the summary from every network the system lists, not just the active one. Each
        // network that is available and has a non-loopback IPv4 address sets one bit in
        // networkFlags and may fill its interface or route fields. If a later network of the same
        // type is found, its values overwrite the earlier ones.
        InterfaceInfo interfaceInfo = new InterfaceInfo();
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                // getAllNetworks needs API 21, so older devices use the NetworkInterface-based
                // fallback instead.
                if (DeviceInfo.VersionInfo.sdkInt < 21) {
                    return getInterfaceInfoFallback(context);
                }
                Network[] allNetworks = cm.getAllNetworks();
                for (Network network : allNetworks) {
                    NetworkInfo networkInfo = cm.getNetworkInfo(network);
                    if (networkInfo != null && networkInfo.isAvailable()) {
                        LinkProperties properties = cm.getLinkProperties(network);
                        if (properties == null) continue;
                        List<LinkAddress> addresses = properties.getLinkAddresses();
                        String ip = "";
                        if (addresses != null) {
                            // Takes the first IPv4 address that is not a loopback address and
                            // skips IPv6 addresses. A network that has only IPv6 or loopback
                            // addresses is ignored by the check below.
                            for (LinkAddress linkAddress : addresses) {
                                InetAddress inetAddress = linkAddress.getAddress();
                                if (inetAddress instanceof Inet6Address) {
                                    continue;
                                }
                                if (!inetAddress.isLoopbackAddress()) {
                                    ip = inetAddress.getHostAddress();
                                    break;
                                }
                            }
                        }
                        if (ip == null || ip.length() <= 0) {
                            continue;
                        }

                        List<RouteInfo> routeInfos = properties.getRoutes();
                        // If several routes carry a gateway, the last valid one wins (see
                        // getGatewayFromRoutes).
                        String gateway = getGatewayFromRoutes(routeInfos);
                        String interfaceName = properties.getInterfaceName();
                        int networkType = networkInfo.getType();
                        // The bits are: 0x1 for a VPN (records tunIp), 0x2 for mobile, 0x4 for
                        // wlan0, 0x8 for Ethernet, 0x10 for Bluetooth and 0x20 for wlan1 or any
                        // other network whose type name contains "wifi" in either of the two cases
                        // tested.
                        switch (networkType) {
                            case ConnectivityManager.TYPE_WIFI:
                                if (interfaceName != null) {
                                    // "wlan0" is tested before "wlan1", so an interface name
                                    // containing both substrings counts as wlan0. A Wi-Fi
                                    // interface matching neither name sets no bit.
                                    if (interfaceName.contains("wlan0")) {
                                        interfaceInfo.wlan0Route = gateway;
                                        interfaceInfo.networkFlags |= 0x4;
                                        interfaceInfo.wlan0Interface = interfaceName;
                                    } else if (interfaceName.contains("wlan1")) {
                                        interfaceInfo.networkFlags |= 0x20;
                                    }
                                }
                                break;
                            case ConnectivityManager.TYPE_MOBILE:
                                interfaceInfo.networkFlags |= 0x2;
                                interfaceInfo.mobileInterface = interfaceName;
                                break;
                            case ConnectivityManager.TYPE_VPN:
                                interfaceInfo.networkFlags |= 0x1;
                                interfaceInfo.tunIp = ip;
                                break;
                            case ConnectivityManager.TYPE_ETHERNET:
                                interfaceInfo.networkFlags |= 0x8;
                                interfaceInfo.ethRoute = gateway;
                                interfaceInfo.ethInterface = interfaceName;
                                break;
                            case ConnectivityManager.TYPE_BLUETOOTH:
                                interfaceInfo.networkFlags |= 0x10;
                                break;
                            default:
                                String networkTypeName = networkInfo.getTypeName();
                                if (networkTypeName != null) {
                                    if (networkTypeName.contains("WIFI") || networkTypeName.contains("wifi")) {
                                        interfaceInfo.networkFlags |= 0x20;
                                    }
                                }
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception stops the loop and returns whatever was filled in so far, never null.
            Logger.debug("getDtTypeInfo Exception:" + e.toString());
        }

        return interfaceInfo;
    }

    /**
     * Works from the "name:ip" strings of getAllNetInterfaces and sets the same flag bits as
     * getInterfaceInfo. Here, though, the eth, wlan0 and rmnet fields store the whole "name:ip"
     * entry rather than the bare interface name, and no route fields are filled. If no interfaces
     * are found, an empty InterfaceInfo is returned.
     */
    public static InterfaceInfo getInterfaceInfoFallback(Context context) {
        String[] allInterface = getAllNetInterfaces();
        InterfaceInfo interfaceInfo = new InterfaceInfo();

        if (allInterface != null && allInterface.length > 0) {
            for (int i = 0; i < allInterface.length; i++) {
                String sFace = allInterface[i];
                // Only IPv4 entries reach this point, so the address has no colon. fId[1] is the
                // address, and the length check rejects malformed entries.
                String[] fId = sFace.split(":");
                // The order of the substring tests decides the match. For example, a name
                // containing both "tun" and "eth" counts as a tunnel, and "bt" is tested last
                // because it is the loosest match.
                if (sFace.contains("tun")) {
                    if (fId.length > 1) {
                        interfaceInfo.networkFlags |= 0x1;
                        interfaceInfo.tunIp = fId[1];
                    }
                } else if (sFace.contains("eth")) {
                    // Ethernet entries are only accepted when the context is null or the current
                    // type code is 5. Because this calls isEthernet, it triggers a live
                    // connectivity query for every eth entry.
                    if (context == null || NetworkUtils2.isEthernet(context)) {
                        if (fId.length > 1) {
                            interfaceInfo.networkFlags |= 0x8;
                            interfaceInfo.ethInterface = sFace;
                        }

                    }
                } else if (sFace.contains("wlan0")) {
                    if (fId.length > 1) {
                        interfaceInfo.networkFlags |= 0x4;
                        interfaceInfo.wlan0Interface = sFace;
                    }
                } else if (sFace.contains("wlan1")) {
                    if (fId.length > 1) {
                        interfaceInfo.networkFlags |= 0x20;
                    }
                } else if (sFace.contains("rmnet")) {
                    if (fId.length > 1) {
                        interfaceInfo.networkFlags |= 0x2;
                        interfaceInfo.mobileInterface = sFace;
                    }
                } else if (sFace.contains("bt")) {
                    if (fId.length > 1) {
                        interfaceInfo.networkFlags |= 0x10;
                    }
                }
            }
        }

        return interfaceInfo;
    }

    /**
     * Returns a negative status in terminals when the scan cannot run: -2 for a null context, -3
     * on a mobile network and -4 when the gateway is not a valid IPv4 address. It returns 1 when
     * PermissionUtils reports ARP disabled. Otherwise terminals holds the scan count and
     * availableIps the number of addresses in the range.
     */
    public static RouterTerminalInfo getRouterTerminalInfo(Context context, int threadCount) {
        if (context == null) {
            Logger.debug("getRouterTerminalInfo, context is null");
            return new RouterTerminalInfo(-2);
        }
        int networkType = getNetworkType(context);
        if (isMobileType(networkType)) {
            Logger.debug("getRouterTerminalInfo, current net is mobile, failed");
            return new RouterTerminalInfo(-3);
        }

        String hostIp = getGatewayIp(context, networkType);
        if (!IpUtils.isValidIp(hostIp)) {
            Logger.debug("getRouterTerminalInfo, current host ip is not valid ipv4 address");
            return new RouterTerminalInfo(-4);
        }


        // This check happens before any probing, so it stops the scan on both scan paths.
        if (!PermissionUtils.isArpEnabled()) {
            Logger.debug("getRouterTerminalInfo, checkLanTerminalsPermission failed, return 1");
            return new RouterTerminalInfo(1);
        }

        int netmaskNetSeq = 0;
        // Only Wi-Fi supplies a DHCP netmask. Ethernet, and Wi-Fi whose DHCP mask is 0, fall back
        // to the /24 default below.
        if ((isWifiType(networkType))) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
                netmaskNetSeq = dhcpInfo.netmask;
            }
        }
        if (netmaskNetSeq == 0) {
            netmaskNetSeq = 0xffffff;//255.255.255.0
            Logger.debug("getRouterTerminalInfo, netmaskNetSeq is null");
        }

        int availableIpCount = 0;
        long timestampStart = System.currentTimeMillis();
        int gatewayNetSeq = IpUtils.ipToInt(hostIp);
        int netmaskNetSeq2 = IpUtils.reverseBytes(netmaskNetSeq);
        int startIp = (gatewayNetSeq & netmaskNetSeq2) + 1;
        int endIp = (gatewayNetSeq & netmaskNetSeq2) | (~netmaskNetSeq2);
        String msgDebug = "getRouterTerminalInfo, gatewayIp:" + hostIp + ", netmask:" + IpUtils.netSeqToIp(netmaskNetSeq)
                + ", startIp:" + IpUtils.intToIp(startIp) + "(" + startIp
                + "), endIp:" + IpUtils.intToIp(endIp) + "(" + endIp
                + ")";
        Logger.debug(msgDebug);
        Logger.info(msgDebug);

        //最多扫描254个地址
        if (endIp - startIp > 0xfe) {
            endIp = (gatewayNetSeq & netmaskNetSeq2) + 0xff;
        }

        availableIpCount = endIp - startIp;

        // countReachableIps returns -6 when the ARP data cannot be read, and only then does the
        // multi-threaded scan run. Any non-negative count is kept as is.
        int terminalCount = countReachableIps(startIp, endIp);
        if (terminalCount < 0) {
            terminalCount = scanIpRange(startIp, endIp, threadCount);
        }

        // A count of 0 is reported as 1, so a completed scan never reports zero terminals.
        if (terminalCount == 0) {
            terminalCount = 1;
        }
        long timestampEnd = System.currentTimeMillis();
        Logger.debug("getRouterTerminalInfo, " + "SDK_INT:" + DeviceInfo.VersionInfo.sdkInt + ", maxThreadNum:" + threadCount
                + ", availableIps:" + availableIpCount + ", terminals:" + terminalCount + ", elapse:" + (timestampEnd - timestampStart));
        lastTerminalCount = terminalCount;
        return new RouterTerminalInfo(terminalCount, availableIpCount);
    }

    /**
     * Translates the type codes used throughout the class into labels. Code 0 gets its own label,
     * while any other unlisted value, such as the -1 default of NetworkState, gets "unknown".
     */
    public static String getNetworkTypeName(int networkType) {
        String typeName = "unknown";
        switch (networkType) {
            case 1:
                typeName = "2G";
                break;
            case 2:
                typeName = "3G";
                break;
            case 3:
                typeName = "4G";
                break;
            case 4:
                typeName = "wifi";
                break;
            case 5:
                typeName = "ethernet";
                break;
            case 6:
                typeName = "bluetooth";
                break;
            case 7:
                typeName = "5G-SA";
                break;
            case 8:
                typeName = "5G-NSA";
                break;
            case 0:
            default:
                if (networkType == 0) {
                    typeName = "unknown或无网络";
                }
                break;
        }
        return typeName;
    }

    /**
     * 获取网络分类
     *
     * @param info 网络信息
     */
    public static int getNetworkClassFromInfo(Context context, NetworkInfo info) {
        // networkClassFromInfo starts from the NetworkInfo subtype, and networkClassFromLocalVar
        // from the last cached cell info (-1 when there is none). 3 is the only class refined
        // further, since 3 may be an upgrade to 8 (5G-NSA) or to 7 through the cell info.
        int networkClassFromInfo = 0;
        int networkClassFromLocalVar = -1;

        // A mobile subtype that maps to 1, 2 or 7 is returned straight away. An unlisted subtype,
        // for example 13, maps to 3 through the default case and goes on to the checks below.
        // Subtype 0 on a connected network is treated as 3 as well.
        if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
            int subType = info.getSubtype();
            networkClassFromInfo = getNetworkClassFromSubtype(subType);
            //移动网络已连接但未获取到网络类型时按4G处理
            if (networkClassFromInfo == 0 && info.getState() == NetworkInfo.State.CONNECTED) {
                networkClassFromInfo = 3;
            }
            if (networkClassFromInfo != 3 && networkClassFromInfo != 0) {
                return networkClassFromInfo;
            }
        }

        // Without the phone-state permission, the NetworkInfo-based class is final. When info was
        // null, that class is 0.
        if (!PermissionUtils.checkPhoneStatePermission(context)) {
            Logger.warn("getMobileNetworkClass no rfs permission, return netTypeFormInfo:" + networkClassFromInfo);
            return networkClassFromInfo;
        }
        //有权限情况下，尝试查询最近的位置信息
        CellSignalHelper.LacCid cellInfo = CellSignalHelper.getLastLacCid();
        // cellInfoType is only used through Math.max with 3, so it can raise the result to 7 or 8
        // but never lower it below 3.
        if (cellInfo != null) {
            networkClassFromLocalVar = cellInfo.cellInfoType;
            Logger.debug("getMobileNetworkClass get netTypeFromLacCid:" + networkClassFromLocalVar);
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            int netTypeFormInfo = tm.getNetworkType();
            int neighborCellNetType = getNetworkClassFromSubtype(netTypeFormInfo);
            Logger.debug("getMobileNetworkClass get netTypeFromManager:" + neighborCellNetType);
            // When the class is 3, an NR state of 2 or 3 from CellSignalHelper gives 8. Any other
            // state gives max(cell info type, 3), so a cached cell type of 7 yields 7 and a cached
            // type of 1 still yields 3.
            if (networkClassFromInfo == 3) {
                int nrState = CellSignalHelper.getNrState();
                if (nrState != 3 && nrState != 2) {
                    return Math.max(networkClassFromLocalVar, 3);
                }
                return 8;
            }
            // Reached when the NetworkInfo class is 0, either because info was null or the subtype
            // was unknown and not connected. Then the TelephonyManager network type decides, and
            // if that is also 0, a connected data state still counts as at least 3.
            if (neighborCellNetType != 0) {
                return neighborCellNetType;
            }
            if (tm.getDataState() == TelephonyManager.DATA_CONNECTED) {
                Logger.warn("getMobileNetworkClass get type=0, but data channel connected");
                return Math.max(networkClassFromLocalVar, 3);
            }
        }

        // Only reached when the TelephonyManager is null or gives nothing usable, so the
        // NetworkInfo class (possibly 0) is returned.
        return networkClassFromInfo;
    }

    /**
     * Returns the first IPv4 DNS server of the active network, or "" when there is none, including
     * on API levels below 23.
     */
    public static String getDnsServerIp(Context context) {
        String ip = "";

        List<InetAddress> inetAddresses = getDnsServers2(context);
        if (inetAddresses != null && !inetAddresses.isEmpty()) {
            for (InetAddress address : inetAddresses) {
                if (address instanceof Inet4Address) {
                    ip = ((Inet4Address) address).getHostAddress();
                    Logger.debug("getDnsServerIp:" + ip);
                    break;
                }
            }
        }

        return ip;
    }

    public static String getGatewayIp(Context context, int networkType) {
        String gatewayIp = "0.0.0.0";

        try {
            if (context != null) {
                if (isWifiType(networkType)) {
                    gatewayIp = WifiUtil.getGatewayIp(context);
                } else if (isEthernetType(networkType)) {
                    gatewayIp = GatewayUtils.getGatewayIp(context);
                }
            }
        } catch (Exception e) {
        }
        return gatewayIp;
    }

    public static int getLastTerminalCount() {
        return lastTerminalCount;
    }

    /**
     * Wraps InetAddress.isReachable, which tries ICMP echo when it has the privilege and a TCP
     * connection to the echo port otherwise. A failed address conversion or an exception counts as
     * unreachable.
     */
    private static boolean isReachable(String ip, int timeout) {
        try {
            InetAddress address = IpUtils.toInetAddress(ip);
            if (address != null) {
                return address.isReachable(timeout);
            }
        } catch (Exception e) {
            Logger.error("reachable timeout:" + ip);
        }
        return false;
    }

    /**
     * 调用 ip neighbor, 获取指定的ip列表对应的mac
     */
    private static Map<String, String> getMacByIpNeighbor(Set<String> ipList) {
        // Each "ip neighbor" line looks like "address dev iface lladdr mac state", so after
        // splitting on whitespace, column 0 is the IP, column 4 is the MAC and the last column is
        // the state. Only IPs in the requested set are kept, and repeated lines for the same IP
        // overwrite each other in the map.
        Map<String, String> resultList = new HashMap<>();
        if (ipList == null || ipList.isEmpty()) {
            return resultList;
        }

        Process process = null;
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        try {
            process = Runtime.getRuntime().exec("ip neighbor");
            inputStream = process.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String s;
            while ((s = bufferedReader.readLine()) != null) {
                String[] lineStr = s.split("\\s+");
                if (lineStr.length > 4) {
                    final String ipAddr = lineStr[0];
                    if (ipList.contains(ipAddr)) {
                        final String macAddr = lineStr[4];
                        final String flag = lineStr[lineStr.length - 1];
                        // Entries in the FAILED or INCOMPLETE state, or with an all-zero MAC, have
                        // no resolved hardware address, so they are not counted as present
                        // devices.
                        if (!"FAILED".equals(flag) && !"INCOMPLETE".equals(flag)
                                && !"00:00:00:00:00:00".equals(macAddr)) {
                            resultList.put(ipAddr, macAddr);
                        }
                    }
                }
            }
            // The output is read to the end before waitFor, so the child process cannot block on a
            // full output pipe. A non-zero exit is only logged, and the entries parsed so far are
            // still returned.
            int exitValue = process.waitFor();
            if (exitValue != 0) {
                Logger.debug("getRouterTerminalInfo getLanMacAddrAndroidQ error exitValue:" + exitValue);
            }
            Logger.debug("getRouterTerminalInfo getLanMacAddrAndroidQ getNum:" + resultList.size());
        } catch (Throwable e) {
            Logger.debug("getRouterTerminalInfo getLanMacAddrAndroidQ exception:" + e);
        } finally {
            // The process is destroyed and both streams are closed on every path, with close
            // errors ignored, so an exception part-way through still releases the child process.
            if (process != null) {
                try {
                    process.destroy();
                } catch (Throwable e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable e) {
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Throwable e) {
                }
            }
        }

        return resultList;
    }

    /**
     * 查询 /proc/net/arp 获取mac
     */
    private static Map<String, String> getMacByProcArp(Set<String> ipList) {
        // The /proc/net/arp columns are IP address, HW type, Flags, HW address, Mask and Device.
        // The header line also splits into more than three tokens, but its first token is never in
        // the IP set, so it is skipped.
        Map<String, String> resultList = new HashMap<>();
        if (ipList == null || ipList.isEmpty()) {
            return resultList;
        }

        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(
                    new InputStreamReader(new FileInputStream("/proc/net/arp"),
                            Charset.forName("UTF-8")), 8192);
            String lineStr;
            while ((lineStr = bufferedReader.readLine()) != null) {
                final String[] temp = lineStr.split("\\s+");
                if (temp.length > 3) {
                    final String ipAddr = temp[0];
                    if (ipList.contains(ipAddr)) {
                        final String flag = temp[2];
                        final String macAddr = temp[3];
                        // A flags value of 0x0 marks an incomplete entry. Such rows, and rows with
                        // an all-zero MAC, are left out.
                        if (!"0x0".equals(flag) && !"00:00:00:00:00:00".equals(macAddr)) {
                            resultList.put(ipAddr, macAddr);
                        }
                    }
                }
            }
            Logger.debug("getRouterTerminalInfo getNetArp getNum:" + resultList.size());
        } catch (Exception e) {
            Logger.error("getRouterTerminalInfo getNetArp exception:" + e);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                }
            }
        }

        return resultList;
    }

    public static String getLocalIp(boolean isIpV4) {
        try {
            //枚举所有网络接口
            Enumeration<NetworkInterface> allNetInterfaces = NetworkInterface.getNetworkInterfaces();
            while (allNetInterfaces != null && allNetInterfaces.hasMoreElements()) {
                NetworkInterface netInterface = allNetInterfaces.nextElement();
                if (netInterface == null) {
                    continue;
                }
                Enumeration<InetAddress> addresses = netInterface.getInetAddresses();
                if (addresses == null) {
                    continue;
                }
                while (addresses.hasMoreElements()) {
                    InetAddress ip = addresses.nextElement();
                    if (!ip.isLoopbackAddress() && !ip.isLinkLocalAddress()) {
                        if (isIpV4 && ip instanceof Inet4Address) {
                            return ip.getHostAddress();
                        }
                        if (!isIpV4 && ip instanceof Inet6Address) {
                            return ip.getHostAddress();
                        }
                    }
                }
            }
        } catch (Throwable e) {
        }

        return "0.0.0.0";
    }

    /**
     * Wi-Fi returns WifiUtil's MAC, mobile codes return CellSignalHelper.getCellInfoStr, and every
     * other code returns the string "0".
     */
    public static String getMacAddress(Context context, int networkType) {
        String macAddress = "0";
        if (isWifiType(networkType)) {
            macAddress = WifiUtil.getMacAddress(context);
        } else if (isMobileType(networkType)) {
            macAddress = CellSignalHelper.getCellInfoStr(context);
        }
        return macAddress;
    }

    /**
     * Rebuilds the full InterfaceInfo on each call, walking all networks, and then checks its
     * tunIp.
     */
    public static boolean isVpnActive(Context context, String checkIp) {
        InterfaceInfo interfaceInfo = NetworkUtils2.getInterfaceInfo(context);
        return checkVpnInterface(interfaceInfo, checkIp);
    }

    public static boolean checkVpnInterface(InterfaceInfo interfaceInfo, String checkIp) {
        boolean isVpnOpen = false;
        try {
            if (interfaceInfo != null && IpUtils.isValidIp(interfaceInfo.tunIp)) {
                if ("CHECK_ALL_VPN_IP".equals(checkIp)) {
                    isVpnOpen = true;
                } else if (null != checkIp && checkIp.contains(interfaceInfo.tunIp)) {
                    isVpnOpen = true;
                }
            }
        } catch (Exception e) {
            Logger.error("isVpnOpen exception:" + e);
        }

        return isVpnOpen;
    }

    /**
     * Reads the private netId field of Network through reflection. It returns 0 below API 23 or
     * when the field cannot be read, so 0 also serves as the "no id" value in getWifiNetId.
     */
    public static int getNetIdFromNetwork(Network network) {
        if (DeviceInfo.VersionInfo.sdkInt < 23) {
            return 0;
        }
        try {
            Field field = Network.class.getDeclaredField("netId");
            field.setAccessible(true);
            return field.getInt(network);
        } catch (Exception e) {
            Logger.debug("getNetIdFromNetwork, failed:" + e);
        }

        return 0;
    }

    /**
     * Splits [startIp, endIp) into consecutive slices, one PingTask2 per slice, runs them on a
     * fixed pool of at most 50 threads, waits a bounded time and sums the replies. The returned
     * count covers only the probes that finished before the wait ended.
     */
    private static int scanIpRange(int startIp, int endIp, int threadCount) {
        int end = endIp;
        int allIpCount = endIp - startIp;
        if (threadCount < 1) threadCount = 1;
        else if (threadCount > 50) threadCount = 50;

        Logger.debug("getRouterTerminalInfo multipleThread init from:"
                + IpUtils.intToIp(startIp) + "(" + startIp
                + ")to:" + IpUtils.intToIp(end) + "(" + end
                + "), threadNum:" + threadCount);
        ExecutorService executorService = Executors.newFixedThreadPool(threadCount);
        // The remainder is spread one address at a time over the first slices. For example, 254
        // addresses on 50 threads give avgCount 5 and remainder 4, so there are 4 slices of 6 and
        // 46 of 5. With fewer addresses than threads, avgCount is 0 and each address gets a slice
        // of 1.
        int avgCount = allIpCount / threadCount;
        int remainderCount = allIpCount % threadCount;
        // The per-probe timeout is set so that one slice takes about 1.5 s. With avgCount 5 this
        // is 3000/5/2 = 300 ms. With one thread and 254 addresses it is 3000/254/2 = 5 ms in
        // integer division. It is never below 1 ms.
        int reachTimeoutMills = avgCount != 0 ? 3000 / avgCount / 2 : 1;
        if (reachTimeoutMills < 1) reachTimeoutMills = 1;
        List<PingTask2> taskList = new ArrayList<>();

        // Walks the range slice by slice, so the slices are contiguous and do not overlap. When
        // the range is empty, no tasks are created and the method returns 0.
        for (; startIp < end; ) {
            int tmpEndIp = startIp + avgCount;
            if (remainderCount > 0) {
                tmpEndIp++;
                remainderCount--;
            }
            Logger.debug("getRouterTerminalInfo multipleThread from:"
                    + IpUtils.intToIp(startIp) + "(" + startIp
                    + ")to:" + IpUtils.intToIp(tmpEndIp) + "(" + tmpEndIp
                    + "), count:" + (tmpEndIp - startIp)
                    + ", reachTimeoutMills:" + reachTimeoutMills
                    + ", totalMills:" + reachTimeoutMills * avgCount
            );
            PingTask2 task2 = new PingTask2(startIp, tmpEndIp, reachTimeoutMills);
            taskList.add(task2);

            startIp = tmpEndIp;
        }
        for (int i = 0; i < taskList.size(); i++) {
            PingTask2 task2 = taskList.get(i);
            executorService.execute(task2);
        }
        // shutdown lets the queued tasks run but accepts no new ones. awaitTermination then waits
        // the probe timeout plus 3 s, for example 3300 ms for 300 ms probes, and shutdownNow
        // interrupts any stragglers.
        executorService.shutdown();
        long timeoutMills = reachTimeoutMills + 3000;
        boolean completed = false;
        try {
            completed = executorService.awaitTermination(timeoutMills, TimeUnit.MILLISECONDS);
            if (!completed) {
                executorService.shutdownNow();
            }
        } catch (Exception e) {
            executorService.shutdownNow();
        }
        // Counts are read from every task, finished or not, so a task interrupted part-way still
        // contributes the replies it had recorded.
        int totalTerminalCount = 0;
        int totalCount = 0;
        int currentTerminalCount = 0;
        int currentCount = 0;
        for (int i = 0; i < taskList.size(); i++) {
            PingTask2 task2 = taskList.get(i);
            currentTerminalCount = task2.replyCount;
            currentCount = task2.sentCount;
            totalTerminalCount += currentTerminalCount;
            totalCount += currentCount;
            Logger.verbose("getRouterTerminalInfo multipleThread"
                    + " totalTerminals:" + totalTerminalCount
                    + ", currentTerminals:" + currentTerminalCount
                    + ", totalSend:" + totalCount
                    + ", currentSend:" + currentCount
            );
        }

        return totalTerminalCount;
    }

    /**
     * 获取当前设备发送arp或者ping后的arp可达的ip数量，无权限读取arp时返回-6
     */
    private static int countReachableIps(int startIp, int endIp) {
        // Returns -6 when PermissionUtils reports the ARP data as unreadable, which makes
        // getRouterTerminalInfo use scanIpRange instead.
        if (!PermissionUtils.canReadArp()) {
            return -6;
        }

        Set<String> ipSet = new HashSet<>();
        int reachCount = 0;
        int sendCount = 0;
        int maxSend = 0xfe;
        // Probes at most 254 addresses one after another, with a 1 ms timeout each. The probes
        // mostly serve to prompt address resolution, so that the table read below has entries for
        // live hosts.
        while (startIp < endIp) {
            String ip = IpUtils.intToIp(startIp);
            ipSet.add(ip);
            if (isReachable(ip, 1)) {
                reachCount++;
            }
            startIp++;
            sendCount++;
            if (sendCount >= maxSend) {
                break;
            }
        }
        // Waits 2 s after the probes so that the neighbour entries created by them can resolve
        // before the table is read.
        try {
            Thread.sleep(2000);
        } catch (Exception e) {
        }
        Map<String, String> macList = getMacMap(ipSet);
        // Takes the larger of the two counts. A host may answer the probe without a resolved table
        // entry, or have an entry without answering in 1 ms.
        return Math.max(macList.size(), reachCount);
    }

    /**
     * From API 29 the table is read through the "ip neighbor" command, and below that from
     * /proc/net/arp.
     */
    private static Map<String, String> getMacMap(Set<String> ipSet) {
        if (DeviceInfo.VersionInfo.sdkInt >= 29) {
            return getMacByIpNeighbor(ipSet);
        } else {
            return getMacByProcArp(ipSet);
        }
    }

    //获得所有的网络接口
    public static String[] getAllNetInterfaces() {
        // Builds one "name:address" entry per IPv4 address of each non-loopback interface, so an
        // interface with two IPv4 addresses yields two entries. Returns null, not an empty array,
        // when nothing is found, and callers check for null.
        ArrayList<String> interfaceList = new ArrayList<String>();
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            if (null != nis) {
                NetworkInterface ni;
                while (nis.hasMoreElements()) {
                    ni = nis.nextElement();
                    Enumeration<InetAddress> interfaceAddress = ni.getInetAddresses();
                    while (interfaceAddress.hasMoreElements()) {
                        InetAddress address = interfaceAddress.nextElement();
                        if (address instanceof Inet6Address) {
                            continue;
                        }
                        String nAddr = address.getHostAddress();
                        Logger.debug("getAllNetInterface, available interface:" + ni.getName() + ", address:" + nAddr);
                        // Loopback interfaces are logged with the others but are not added to the
                        // list.
                        if (!ni.isLoopback()) {
                            String nInterface = ni.getName() + ":" + nAddr;
                            interfaceList.add(nInterface);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("getAllNetInterface, exception:" + e);
        }
        Logger.debug("getAllNetInterface, all interface:" + interfaceList.toString());
        int count = interfaceList.size();
        String[] interfaceArray = null;
        if (count > 0) {
            interfaceArray = new String[count];
            for (int i = 0; i < count; i++) {
                interfaceArray[i] = interfaceList.get(i);
            }
        }
        return interfaceArray;
    }

    private static String getGatewayFromRoutes(List<RouteInfo> routeInfos) {
        String gateWay = "0.0.0.0";
        try {
            if (routeInfos != null && !routeInfos.isEmpty() && DeviceInfo.VersionInfo.sdkInt >= 21) {
                Iterator<RouteInfo> iterator = routeInfos.iterator();
                while (iterator.hasNext()) {
                    InetAddress gatewayAddress = iterator.next().getGateway();
                    if (gatewayAddress != null) {
                        String checkGateway = gatewayAddress.getHostAddress();
                        if (!"0.0.0.0".equals(checkGateway) && IpUtils.isIpv4Format(checkGateway)) {
                            gateWay = checkGateway;
                        }
                    }
                }
            }
        } catch (Throwable e) {
        }

        return gateWay;
    }

    /**
     * Uses REQ_TYPE_ALWAYS as the request type passed to WifiUtil and CellSignalHelper.
     */
    public static NetworkState getNetworkState(Context context) {
        return getNetworkStateByType(context, PermissionUtils.RequestType.REQ_TYPE_ALWAYS);
    }

    /**
     * The type code is queried afresh. Wi-Fi details are filled only for code 4, and cell signal
     * details for every type.
     */
    public static NetworkState getNetworkStateByType(Context context, PermissionUtils.RequestType type) {
        int networkType = getNetworkType(context);
        NetworkState state = new NetworkState();
        state.networkType = networkType;
        if (networkType == 4) {
            WifiUtil.fillWifiInfo(context, state, type);
        }
        CellSignalHelper.fillSignalInfo(context, state, type);
        return state;
    }

    /**
     * Maps a mobile subtype onto class codes: 0 stays 0, the listed groups become 1 ("2G") or 2
     * ("3G"), 20 becomes 7 ("5G-SA") and every other value, including unseen ones, becomes 3
     * ("4G").
     */
    private static int getNetworkClassFromSubtype(int subType) {
        switch (subType) {
            case 0:
                return 0;
            case 1:
            case 2:
            case 4:
            case 7:
            case 11:
            case 16:
                return 1;
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
            case 17:
                return 2;
            case 20:
                return 7;
            default:
                return 3;
        }
    }

    /**
     * Covers the codes named 4G, 5G-SA and 5G-NSA.
     */
    public static boolean isHighSpeedMobileType(int networkType) {
        return networkType == 3 || networkType == 7 || networkType == 8;
    }

    public static boolean isEthernetType(int networkType) {
        return networkType == 5;
    }

    /**
     * Covers every mobile class code. Code 0 is not included, so an unknown connection is not
     * treated as mobile.
     */
    public static boolean isMobileType(int networkType) {
        return networkType == 1 || networkType == 2 || networkType == 3 || networkType == 7 || networkType == 8;
    }

    public static boolean isUnknownType(int networkType) {
        return networkType == 0;
    }

    /**
     * Code 0 counts as low speed alongside 2G, while 3G (2) does not.
     */
    public static boolean isLowSpeedType(int networkType) {
        return networkType == 0 || networkType == 1;
    }

    public static boolean isWifiType(int networkType) {
        return networkType == 4;
    }

    /**
     * Probes the addresses in [startIp, endIp) one after another with a fixed timeout. The public
     * replyCount and sentCount are read by scanIpRange once the pool has been shut down. Each task
     * stops after 254 probes.
     */
    public static class PingTask2 implements Runnable {
        private int endIp;
        private int startIp;
        public int replyCount = 0;
        private int timeoutMillis;

        public int sentCount = 0;

        public PingTask2(int startIp,
                         int endIp,
                         int timeoutMillis
        ) {
            this.startIp = startIp;
            this.endIp = endIp;
            this.timeoutMillis = timeoutMillis;
        }

        /**
         * sentCount is reset at the start of run, but replyCount is not, so running the same task
         * twice adds to the reply total.
         */
        @Override
        public void run() {
            sentCount = 0;
            for (int current = startIp; current < endIp; current++) {
                String ip = IpUtils.intToIp(current);
                long timestampStart = System.currentTimeMillis();
                boolean reachable = isReachable(ip, timeoutMillis);
                long timestampEnd = System.currentTimeMillis();
                if (reachable) {
                    replyCount++;
                    String msg = "getRouterTerminalInfo reachable Q elapse:" + (timestampEnd - timestampStart)
                            + ", target:" + timeoutMillis
                            + ", ip:" + ip;
                    Logger.debug(msg);
                    Logger.info(msg);
                }
                sentCount++;
                if (sentCount >= 0xfe) {
                    break;
                }
            }
        }
    }

    /**
     * Holds a scan result. terminals is either a device count of at least 1 or a status code (-2,
     * -3, -4, or 1 when ARP is disabled).
     */
    public static class RouterTerminalInfo {

        public final int terminals;
        public final int availableIps;

        /**
         * availableIps is the endIp - startIp span, which is 254 for a /24 network.
         */
        public RouterTerminalInfo(int terminals, int availableIps) {
            this.terminals = terminals;
            this.availableIps = availableIps;
        }

        /**
         * Used for the early returns, where no range was computed, so availableIps is 0.
         */
        public RouterTerminalInfo(int terminals) {
            this(terminals, 0);
        }

        @Override
        public String toString() {
            return "RouterTerminalInfo{" +
                    "terminals=" + terminals +
                    ", availableIps=" + availableIps +
                    '}';
        }
    }

    /**
     * Holds a snapshot of the network type plus two groups of seven cell or signal values. The
     * values -1 and 65535 are the defaults for anything not filled in. toString and parse convert
     * it to and from a compact string form.
     */
    public static class NetworkState {
        public int networkType = -1;

        public String primaryCellId = "-1";
        public int primaryLac = 65535;
        public int primarySignal = -1;
        public int primaryField5 = -1;
        public int primaryField6 = -1;
        public int primaryField7 = -1;
        public int primaryField8 = -1;
        public WifiInfo wifiInfo;

        public String secondaryCellId = "-1";
        public int signalDbm = 65535;
        public int signalLevel = -1;
        public int sinr = 65535;
        public int rsrp = 65535;
        public int rsrq = 65535;
        public int cqi = 65535;

        public boolean isWifiType() {
            return NetworkUtils2.isWifiType(networkType);
        }

        /**
         * Produces "type;seven primary values;seven secondary values", separated by semicolons and
         * commas. With default values this is
         * "-1;-1,65535,-1,-1,-1,-1,-1;-1,65535,-1,65535,65535,65535,65535". Neither cell ID may
         * contain ',' or ';' if the string is to parse back correctly.
         */
        @Override
        public String toString() {
            return networkType
                    + ";" + primaryCellId
                    + "," + primaryLac
                    + "," + primarySignal
                    + "," + primaryField5
                    + "," + primaryField6
                    + "," + primaryField7
                    + "," + primaryField8
                    + ";" + secondaryCellId
                    + "," + signalDbm
                    + "," + signalLevel
                    + "," + sinr
                    + "," + rsrp
                    + "," + rsrq
                    + "," + cqi;
        }

        /**
         * Returns a NetworkState in every case, never null. An empty string, or one with fewer
         * than three ';' segments, leaves all defaults.
         */
        public static NetworkState parse(String state) {
            NetworkState state1 = new NetworkState();
            try {
                if (!TextUtils.isEmpty(state)) {
                    String[] fields = state.split(";");
                    if (fields.length >= 3) {
                        state1.networkType = Integer.parseInt(fields[0]);
                        String[] tmpFields = fields[1].split(",");
                        // Each group is parsed only when it has at least seven values. A number
                        // that fails to parse stops everything after it, so the fields already
                        // assigned keep their parsed values and the rest keep their defaults.
                        if (tmpFields.length >= 7) {
                            state1.primaryCellId = tmpFields[0];
                            state1.primaryLac = Integer.parseInt(tmpFields[1]);
                            state1.primarySignal = Integer.parseInt(tmpFields[2]);
                            state1.primaryField5 = Integer.parseInt(tmpFields[3]);
                            state1.primaryField6 = Integer.parseInt(tmpFields[4]);
                            state1.primaryField7 = Integer.parseInt(tmpFields[5]);
                            state1.primaryField8 = Integer.parseInt(tmpFields[6]);
                        }
                        tmpFields = fields[2].split(",");
                        if (tmpFields.length >= 7) {
                            state1.secondaryCellId = tmpFields[0];
                            state1.signalDbm = Integer.parseInt(tmpFields[1]);
                            state1.signalLevel = Integer.parseInt(tmpFields[2]);
                            state1.sinr = Integer.parseInt(tmpFields[3]);
                            state1.rsrp = Integer.parseInt(tmpFields[4]);
                            state1.rsrq = Integer.parseInt(tmpFields[5]);
                            state1.cqi = Integer.parseInt(tmpFields[6]);
                        }
                    }
                }
            } catch (Exception e) {

            }
            return state1;
        }
    }

    /**
     * Gathers what getInterfaceInfo or getInterfaceInfoFallback found. The string fields stay ""
     * when the matching network is absent.
     */
    public static class InterfaceInfo {
        /**
         * A bit set: 0x1 VPN/tun, 0x2 mobile, 0x4 wlan0, 0x8 Ethernet, 0x10 Bluetooth, 0x20 wlan1
         * or another Wi-Fi type name. Several bits can be set at once.
         */
        public int networkFlags = 0;
        public String tunIp = "";
        public String ethInterface = "";
        public String ethRoute = "";
        public String wlan0Interface = "";
        public String wlan0Route = "";
        public String mobileInterface = "";
    }
}
