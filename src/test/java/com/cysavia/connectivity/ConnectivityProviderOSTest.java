package com.cysavia.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.tencent.lolm.Printed;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** Job C2: validated and lost networks reach the native provider until it is unregistered. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityProviderOSTest {
    @Rule
    public Printed printed = new Printed();

    @Test
    public void networkChangesReachNative() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        ConnectivityProviderOS provider = new ConnectivityProviderOS(context, 77);
        assertEquals(1, shadowOf(manager).getNetworkCallbacks().size());
        ConnectivityManager.NetworkCallback callback = shadowOf(manager).getNetworkCallbacks().iterator().next();
        Network wifi = ShadowNetwork.newInstance(1);
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        printed.clear();

        callback.onCapabilitiesChanged(wifi, validated);
        callback.onCapabilitiesChanged(wifi, validated);
        callback.onLost(wifi);
        assertEquals(java.util.List.of("native ConnectivityProviderOS.updateNetworkConnectivity 101 77",
                "native ConnectivityProviderOS.updateNetworkConnectivity 102 77"), printed.lines());

        provider.unregisterCallback();
        printed.clear();
        callback.onLost(wifi);
        assertTrue(shadowOf(manager).getNetworkCallbacks().isEmpty());
        assertEquals(java.util.List.of(""), printed.lines());
    }
}
