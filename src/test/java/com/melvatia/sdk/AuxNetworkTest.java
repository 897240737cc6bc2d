package com.melvatia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;

/** Job 9: on Wi-Fi the aux network of type 0 requests the cellular network and holds it while it is up. */
@RunWith(RobolectricTestRunner.class)
public class AuxNetworkTest {

    @Test
    public void cellularBesideWifiIsRequestedAndHeld() {
        Context context = Mna.start();
        Mna.wifiActive(context);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        CloudSdk sdk = SdkInstanceCache.getInstance(context, 0);
        assertTrue(sdk instanceof WifiMobileNetwork);
        assertEquals(AuxWifiSupportFlag.MNA_AUX_WIFI_SUPPORT_FLAG_ALL_PASS, sdk.getStatus());
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        Network cellular = ShadowNetwork.newInstance(42);
        callback.onAvailable(cellular);
        assertSame(cellular, sdk.getNetwork());
        assertSame(sdk, SdkInstanceCache.getInstance(context, 0));
        assertEquals(-1, sdk.getSlotStatus(-1));
        callback.onLost(cellular);
        assertNull(sdk.getNetwork());

        assertNull(SdkInstanceCache.getInstance(context, 3));
        assertNull(SdkInstanceCache.getInstance(context, 5));
    }
}
