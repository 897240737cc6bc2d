// Plays the device's Wi-Fi for the console: connect() makes Wi-Fi the active, connected network with the
// given address, prefix and access point (DHCP info with netmask and gateway x.x.x.1) and no scan results yet;
// scanDone() answers the scan with that access point (5 GHz, 80 MHz) as the system's results broadcast does.
package host;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class HostWifi {
    private static String sBssid;

    /** An address a.b.c.d as Android keeps it in an int (first octet in the lowest byte). */
    private static int littleEndian(byte[] a) {
        return (a[0] & 0xff) | (a[1] & 0xff) << 8 | (a[2] & 0xff) << 16 | (a[3] & 0xff) << 24;
    }

    public static String connect(String ip, int prefix, String bssid) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        sBssid = bssid;
        InetAddress address = InetAddress.getByName(ip);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(address);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setSSID("host");
        shadowOf(info).setRssi(-55);
        shadowOf(info).setLinkSpeed(433);
        shadowOf(info).setFrequency(5180);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(wifi).setScanResults(Collections.<ScanResult>emptyList());
        byte[] a = address.getAddress();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = littleEndian(a);
        int mask = prefix == 0 ? 0 : -1 << (32 - prefix);
        dhcp.netmask = littleEndian(new byte[]{(byte) (mask >>> 24), (byte) (mask >>> 16), (byte) (mask >>> 8), (byte) mask});
        dhcp.gateway = littleEndian(new byte[]{a[0], a[1], a[2], 1});
        shadowOf(wifi).setDhcpInfo(dhcp);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, net);
        shadowOf(cm).setActiveNetworkInfo(net);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        return ip + "/" + prefix;
    }

    public static void scanDone() {
        Context app = RuntimeEnvironment.getApplication();
        ScanResult r = new ScanResult();
        r.BSSID = sBssid;
        r.SSID = "host";
        r.frequency = 5180;
        r.centerFreq0 = 5210;
        r.channelWidth = ScanResult.CHANNEL_WIDTH_80MHZ;
        r.level = -55;
        List<ScanResult> results = new ArrayList<>();
        results.add(r);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(results);
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
                .putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true));
    }
}
