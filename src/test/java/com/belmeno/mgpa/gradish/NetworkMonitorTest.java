package com.belmeno.mgpa.gradish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.belmeno.mgpa.function.BiLinkHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Wi-Fi and addresses; cast and dual Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    private static String awaitEvent(String expected) throws InterruptedException {
        for (int i = 0; i < 100 && !expected.equals(RouterCheckScheduler.getInstance().getLastEvent()); i++) {
            Thread.sleep(20);
        }
        return RouterCheckScheduler.getInstance().getLastEvent();
    }

    @Test
    public void wifiCallbacksSendRouterEventsAndNetworkTypeFollowsWifi() throws Exception {
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
        WifiStateMonitor.registerWifiCallback(app);
        Network network = ShadowNetwork.newInstance(7);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(network);
        }
        assertEquals("4:", awaitEvent("4:"));
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(network);
        }
        assertEquals("8:", awaitEvent("8:"));

        assertEquals("2", NetworkAddressUtil.getActiveNetworkType(app));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        assertEquals("1", NetworkAddressUtil.getActiveNetworkType(app));
        assertEquals("0", NetworkAddressUtil.getActiveNetworkType(null));
    }

    @Test
    public void noCastAndDualWifiCountsWifiNetworks() {
        WirelessDisplayMonitor.INSTANCE.init();
        assertFalse(BiLinkHelper.isWirelessDisplaying());
        int before = BiLinkHelper.getDualWifiState();
        Network extra = ShadowNetwork.newInstance(9);
        shadowOf(cm).addNetwork(extra, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(extra, caps);
        assertEquals(before + 1, BiLinkHelper.getDualWifiState());

        ConfigHolder.applyCloudConfig("{\"switch\":{\"funcOpen\":true}}");
        assertTrue(BiLinkHelper.isFuncOpen());
    }
}
