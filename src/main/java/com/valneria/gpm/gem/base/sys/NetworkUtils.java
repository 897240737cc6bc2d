package com.valneria.gpm.gem.base.sys;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkProperties;
import android.net.wifi.WifiManager;

import com.valneria.gpm.utils.GPMLogger;

import java.net.InetAddress;

public class NetworkUtils {
    /** The active network's DNS servers joined by ',', "" when there are none. */
    public static String getLocalDnsServers(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            LinkProperties lp = cm.getLinkProperties(cm.getActiveNetwork());
            if (lp == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (InetAddress a : lp.getDnsServers()) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(a.getHostAddress());
            }
            return sb.toString();
        } catch (Exception e) {
            GPMLogger.w("dns servers: " + e.getMessage());
            return "";
        }
    }

    /** Milliseconds until the DHCP gateway answers (1 s at most), -1 when it does not. */
    public static long pingGateway(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcp = wm.getDhcpInfo();
            if (dhcp == null || dhcp.gateway == 0) {
                return -1;
            }
            int g = dhcp.gateway;
            InetAddress gateway = InetAddress.getByAddress(
                    new byte[]{(byte) g, (byte) (g >>> 8), (byte) (g >>> 16), (byte) (g >>> 24)});
            long start = System.currentTimeMillis();
            return gateway.isReachable(1000) ? System.currentTimeMillis() - start : -1;
        } catch (Exception e) {
            GPMLogger.w("ping gateway: " + e.getMessage());
            return -1;
        }
    }
}
