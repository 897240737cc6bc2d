package com.tencent.lolm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.os.Looper;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthLte;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.tencent.utils.UnifiedSignalMonitor;
import com.tencent.utils.UnityAndroidTraceroute;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/** The network jobs: traceroute (B-5), aux networks (B-6), signal monitor (B-7), phone-call state (B-8). */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {
    @Rule
    public Printed printed = new Printed();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private String lineStarting(String prefix) {
        return printed.lines().stream().filter(l -> l.startsWith(prefix)).findFirst().orElse(null);
    }

    private ConnectivityManager.NetworkCallback onlyCallback() {
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        return shadowOf(cm).getNetworkCallbacks().iterator().next();
    }

    @Test
    public void tracerouteReportsTheHop() throws Exception {
        UnityAndroidTraceroute.DoTraceroute(activity, "127.0.0.1", 7, 1);
        String prefix = "unity RootScripts AndroidOnTracerouteResult ";
        for (int i = 0; i < 100 && lineStarting(prefix) == null; i++) {
            Thread.sleep(100);
        }
        String line = lineStarting(prefix);
        assertNotNull(line);
        assertTrue(line, line.contains("\"jump\":\"1\"") && line.contains("\"index\":\"7\"") && line.contains("\"reached\":\"true\""));
    }

    @Test
    public void auxWifiOnXiaomiReportsAvailable() {
        ShadowBuild.setManufacturer("Xiaomi");
        new AuxWifiNetworkBinder(activity).registerAuxWifi();
        onlyCallback().onAvailable(ShadowNetwork.newInstance(5));
        String line = lineStarting("unity RootScripts OnAuxNetworkMessage ");
        assertTrue(line, line.contains("\"message\":\"canConnect\""));
    }

    @Test
    public void auxWifiOnOppoReportsANetworkWithAnotherAddress() throws Exception {
        ShadowBuild.setManufacturer("OPPO");
        AuxWifiNetworkBinder binder = new AuxWifiNetworkBinder(activity);
        binder.registerAuxWifi();
        WifiInfo other = ShadowWifiInfo.newInstance();
        shadowOf(other).setInetAddress(InetAddress.getByName("10.0.0.9"));
        NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
        shadowOf(nc).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(nc).setTransportInfo(other);
        onlyCallback().onCapabilitiesChanged(ShadowNetwork.newInstance(5), nc);
        String line = lineStarting("unity RootScripts OnAuxNetworkMessage ");
        assertTrue(line, line.contains("\"message\":\"onCapabilitiesChanged:"));
    }

    @Test
    public void auxCellularNeedsASecondSimCard() {
        assertEquals(-100, AuxCellularUtils.GetSupportAuxCellur(activity));
        ShadowBuild.setManufacturer("vivo");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AuxCellularNetworkBinder binder = new AuxCellularNetworkBinder(activity);
        SubscriptionManager sm = activity.getSystemService(SubscriptionManager.class);
        shadowOf(sm).setActiveSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo());
        binder.registerAuxCellular();
        assertTrue(shadowOf(activity.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().isEmpty());

        shadowOf(sm).setActiveSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo());
        assertEquals(2, binder.getSecondaryCardSubId());
        binder.registerAuxCellular();
        onlyCallback().onAvailable(ShadowNetwork.newInstance(6));
        String line = lineStarting("unity RootScripts OnAuxNetworkMessage ");
        assertTrue(line, line.contains("\"isAuxCellular\":\"true\"") && line.contains("\"message\":\"canConnect\""));
    }

    @Test
    public void auxCellularAsksForThePhoneState() {
        new AuxCellularNetworkBinder(activity).registerAuxCellular();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    /** Waits up to a second for the monitor's callback thread to record the entry. */
    private static void awaitCall(List<String> calls, String entry) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            synchronized (calls) {
                if (calls.contains(entry)) {
                    return;
                }
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void signalMonitorReportsWifiAndCellularChanges() throws Exception {
        List<String> calls = new ArrayList<>();
        UnifiedSignalMonitor monitor = new UnifiedSignalMonitor(activity, new UnifiedSignalMonitor.SignalCallback() {
            public void onWifiSignalChanged(UnifiedSignalMonitor.WifiSignalInfo wifiSignal) {
                calls.add("wifi " + wifiSignal.rssi);
            }

            public void onCellularSignalChanged(int simSlot, UnifiedSignalMonitor.CellularSignalInfo cellularSignal) {
                synchronized (calls) {
                    calls.add("cellular " + simSlot + " " + cellularSignal.networkType);
                    calls.add("bars " + cellularSignal.bars + " " + cellularSignal.percentage);
                }
            }
        });
        monitor.startMonitoring();

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(-55);
        NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
        shadowOf(nc).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(nc).setTransportInfo(info);
        onlyCallback().onCapabilitiesChanged(ShadowNetwork.newInstance(5), nc);
        assertTrue(calls.toString(), calls.contains("wifi -55"));

        SignalStrength ss = new SignalStrength() {
            @Override
            public List<CellSignalStrength> getCellSignalStrengths() {
                return List.of(new CellSignalStrengthLte());
            }
        };
        TelephonyManager tm = activity.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSignalStrength(ss);
        awaitCall(calls, "cellular 0 4G LTE");
        synchronized (calls) {
            assertTrue(calls.toString(), calls.contains("cellular 0 4G LTE"));
        }

        // A report without cell strengths (no service) gives no bars.
        shadowOf(tm).setSignalStrength(new SignalStrength() {
            @Override
            public List<CellSignalStrength> getCellSignalStrengths() {
                return List.of();
            }
        });
        awaitCall(calls, "cellular 0 null");
        synchronized (calls) {
            assertEquals(calls.toString(), "bars 0 0", calls.get(calls.indexOf("cellular 0 null") + 1));
        }
        monitor.stopMonitoring();
    }

    @Test
    public void phoneCallStateGoesToTheGame() {
        TelephonyManager tm = activity.getSystemService(TelephonyManager.class);
        new PhoneReceiver().onReceive(activity, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        new PhoneReceiver().onReceive(activity, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        assertTrue(printed.has("unity RootScripts OnPhoneCallState 0"));
        assertTrue(printed.has("unity RootScripts OnPhoneCallState 1"));
    }
}
