package com.valneria.gpm.apm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.valneria.gpm.utils.GPMLogger;
import com.valneria.gpm.utils.Pair;

public class NetworkUtil {
    /** Left: 0 none, 1 Wi-Fi, 2 cellular, 3 other; right: a VPN is active. */
    public static Pair<Integer, Boolean> getNetworkState(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = cm == null ? null : cm.getActiveNetwork();
            NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
            if (caps == null) {
                return new Pair<>(0, false);
            }
            boolean vpn = caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return new Pair<>(1, vpn);
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return new Pair<>(2, vpn);
            }
            return new Pair<>(3, vpn);
        } catch (Exception e) {
            GPMLogger.e("network state error: " + e.getMessage());
            return new Pair<>(0, false);
        }
    }

    /** The Wi-Fi signal level, 0 to 4, from the RSSI. */
    public static int GetWifiStrength(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        return info == null ? 0 : WifiManager.calculateSignalLevel(info.getRssi(), 5);
    }
}
