package com.melvatia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.melvatia.sdk.base.utils.CellSignalHelper;
import com.melvatia.sdk.base.utils.DeviceUtils;
import com.melvatia.sdk.base.utils.NetworkChangeReceiver;
import com.melvatia.sdk.base.utils.NetworkUtils2;
import com.melvatia.sdk.base.utils.PermissionUtils;
import com.melvatia.sdk.base.utils.PermissionUtils.RequestType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 12: network, cell and Wi-Fi information behind the permission switches; address rules. */
@RunWith(RobolectricTestRunner.class)
public class NetworkInfoTest {
    private Context context;

    @Before
    public void start() {
        context = Mna.start();
    }

    @Test
    public void networkStateOfTheMobileHost() {
        assertEquals(1, NetworkUtils2.getNetworkType(context));
        NetworkUtils2.NetworkState state = NetworkUtils2.getNetworkState(context);
        assertEquals(1, state.networkType);
        assertEquals(state.toString(), NetworkUtils2.NetworkState.parse(state.toString()).toString());

        NetworkUtils2.NetworkState parsed = NetworkUtils2.NetworkState.parse("4;bss,-60,3,0,0,0,0;cell,-90,2,5,-100,-11,7");
        assertEquals(3, parsed.primarySignal);
        assertEquals(-90, parsed.signalDbm);
        assertEquals(2, parsed.signalLevel);
        assertEquals("5 -100 -11 7", parsed.sinr + " " + parsed.rsrp + " " + parsed.rsrq + " " + parsed.cqi);
        JumpValuesInfo jump = new JumpValuesInfo(true, 30, parsed);
        assertEquals("bss -60 7", jump.bssOrCellId + " " + jump.dbm + " " + jump.preciseDelay);
        assertEquals(-1, NetworkUtils2.NetworkState.parse("x").networkType);
    }

    @Test
    public void networkChangesReachTheReceiver() {
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, NetworkChangeReceiver.getCachedNetworkType());
        assertTrue(NetworkChangeReceiver.getLastChangeTime() > 0);
    }

    @Test
    public void simInfoNeedsThePhoneStatePermission() {
        assertEquals("-2_-2", CellSignalHelper.getSimInfo(context));
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertFalse(CellSignalHelper.getSimInfo(context).startsWith("-2"));
    }

    @Test
    public void switchDigitsChooseRequestTypeAndLocationNeed() {
        Config.load("{bssidSwitch:12, wifiInfoSwitch:3, wifiScanSwitch:1, pcellSwitch:0}");
        assertTrue(PermissionUtils.checkBssidPermission(context, RequestType.REQ_TYPE_ONLY_ONCE));
        assertFalse(PermissionUtils.checkBssidPermission(context, RequestType.REQ_TYPE_ALWAYS));
        assertFalse(PermissionUtils.checkWifiInfoPermission(context, RequestType.REQ_TYPE_ONLY_CHANGE));
        assertFalse(PermissionUtils.checkWifiScanPermission(context, RequestType.REQ_TYPE_ALWAYS));
        assertFalse(PermissionUtils.checkPcellPermission(context, RequestType.REQ_TYPE_ONLY_ONCE));
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(PermissionUtils.checkWifiInfoPermission(context, RequestType.REQ_TYPE_ONLY_CHANGE));
        assertFalse(PermissionUtils.checkWifiInfoPermission(context, RequestType.REQ_TYPE_ALWAYS));
        assertTrue(PermissionUtils.checkWifiScanPermission(context, RequestType.REQ_TYPE_ALWAYS));
    }

    @Test
    public void addressRules() {
        assertEquals(0x01020304, IpUtils.ipToInt("1.2.3.4"));
        assertEquals(0, IpUtils.ipToInt("1.2.3.256"));
        assertEquals("1.2.3.4", IpUtils.intToIp(0x01020304));
        assertEquals("127.0.0.1", IpUtils.netSeqToIp(0x0100007F));
        assertFalse(IpUtils.isValidIp("0.0.0.0"));
        assertFalse(IpUtils.isValidIp("1.2.3"));
        assertTrue(IpUtils.isInnerLanIp("192.168.1.1") && IpUtils.isInnerLanIp("172.31.0.1"));
        assertFalse(IpUtils.isInnerLanIp("10.1.1.1") || IpUtils.isInnerLanIp("172.32.0.1"));
        assertTrue(IpUtils.isPrivateIp("10.1.1.1") && !IpUtils.isPrivateIp("100.64.0.1"));
        assertTrue(IpUtils.isLanIp("100.64.0.1") && !IpUtils.isLanIp("100.128.0.1"));
        assertFalse(IpUtils.isLanIp("127.0.0.1"));
        assertEquals("0.0.0.0", IpUtils.resolveIp(""));
        assertEquals("127.0.0.1", IpUtils.resolveIp("localhost"));
        assertNull(IpUtils.toInetAddress("nohost"));
        assertFalse(DeviceUtils.isEmulator());
        assertEquals(DeviceUtils.devKeyOf("abc"), 0x352441C2L);
    }
}
