package com.melvatia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.melvatia.sdk.base.utils.WifiUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

/** Job 11: the Wi-Fi sample pings the gateway and rates the link by level and slow samples. */
@RunWith(RobolectricTestRunner.class)
public class WifiSamplerTest {
    private Context context;
    private WifiManager wifi;

    @Before
    public void start() {
        context = Mna.start();
        wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F;
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    private void rssi(int rssi) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(rssi);
        shadowOf(wifi).setConnectionInfo(info);
        WifiUtil.updateWifiState(context);
    }

    @Test
    public void strongSignalWithSlowSamplesIsRatedBad() {
        rssi(-50);
        WifiSampler.SampleResult result = WifiSampler.sampleWifi(context, "w1", 3, 0, 0.5, "a#b#c");
        assertTrue(result.signalList, result.signalList.matches("[1-9]\\d*,[1-9]\\d*,[1-9]\\d*"));
        assertEquals(4, result.networkType);
        assertEquals(1, result.resultCode);
        assertEquals("c", result.statusText);

        result = WifiSampler.sampleWifi(context, "w1", 1, 10_000, 0.5, "a#b#c");
        assertEquals(0, result.resultCode);
    }

    @Test
    public void noGatewayAndShortTextsKeepTheDefault() {
        rssi(-50);
        shadowOf(wifi).setDhcpInfo(new DhcpInfo());
        WifiSampler.SampleResult result = WifiSampler.sampleWifi(context, "w2", 2, 0, 0.5, "a#b");
        assertEquals("-3,-3", result.signalList);
        assertEquals(0, result.resultCode);
        assertEquals(0, result.networkType);
        assertEquals(0, WifiSampler.sampleWifi(context, "w2", 0, 0, 0.5, "a#b#c").resultCode);
    }
}
