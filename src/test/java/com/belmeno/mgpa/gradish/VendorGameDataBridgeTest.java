package com.belmeno.mgpa.gradish;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.belmeno.mgpa.Statics;
import com.belmeno.mgpa.toolkit.constant.KogKey;
import com.belmeno.mgpa.vendor.ServerConnectionListener;
import com.belmeno.mgpa.vendor.VendorBridgeManager;
import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorKey;
import com.belmeno.mgpa.vendor.VendorStrategy;
import com.tencent.lolm.Printed;

import host.HostVendorService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The vendor channel: the bridge chain, a vendor service bound through its action, its callbacks. */
@RunWith(RobolectricTestRunner.class)
public class VendorGameDataBridgeTest {
    @Rule
    public final Printed printed = new Printed();
    private final Application app = RuntimeEnvironment.getApplication();

    private HostVendorService installVendor() {
        HostVendorService vendor = new HostVendorService("scene,cpu,frame_interpolation", "1,2,x");
        vendor.install("com.vendor.game");
        return vendor;
    }

    @After
    public void disconnect() {
        Statics.set(VendorBridgeManager.class, "sAvailableVendorBridge", null);
        Statics.set(VendorGameDataBridge.class, "bridgeType", VendorBridgeType.NONE);
        Statics.set(VendorGameDataBridge.class, "vendorConnected", false);
    }

    @Test
    public void boundVendorConnectsAndItsThermalReachesTheGame() throws Exception {
        HostVendorService vendor = installVendor();
        ConfigHolder.applyCloudConfig("{\"switch\":{\"frameInterpolation\":true},"
                + "\"config\":{\"vendorList\":[\"standard_binder_v1\"]}}");
        VendorGameDataBridge.initVendorBridge();
        shadowOf(getMainLooper()).idle();
        assertTrue(VendorGameDataBridge.isConnected());
        assertEquals(VendorBridgeType.STANDARD_BINDER_V1, VendorGameDataBridge.getBridgeType());
        assertTrue(VendorBridgeManager.isStrategySupported(VendorStrategy.CPU));
        assertTrue(VendorBridgeManager.isSceneSupported(2));

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        vendor.send("thermal", "2");
        assertTrue(printed.has("unity MGPA OnCallback {\"key\":1,\"value\":\"{\\\"1001\\\":\\\"2\\\",\\\"1005\\\":\\\"2\\\",\\\"1007\\\":\\\"1\\\"}\"}"));
        JSONObject answer = new JSONObject(VendorRequestHelper.dispatch(VendorKey.FrameInterpolation, "{\"action\":\"isSupport\"}"));
        assertEquals("{\"isSupport\":\"true\"}", answer.getJSONObject("body").getString("1010"));

        VendorGameDataBridge.updateGameInfo(KogKey.WIFI_UPLINK_OPTIMIZE.getKey(), "1");
        VendorGameDataBridge.updateGameInfo(KogKey.OPEN_ID.getKey(), "player7"); // never sent to the vendor
        assertEquals("{\"12\":\"1\"}", vendor.lastGameInfo());
    }

    private static class Finished implements ServerConnectionListener {
        final AtomicInteger finished = new AtomicInteger();
        final CountDownLatch done = new CountDownLatch(1);

        @Override
        public void onConnectFinished() {
            finished.incrementAndGet();
            done.countDown();
        }

        @Override
        public void onConnectSuccess(VendorBridgeType type) {
        }

        @Override
        public void onConnectFail() {
        }

        @Override
        public void onConnectionBroken() {
        }

        @Override
        public void onUpdatePhoneInfo(VendorKey key, String value) {
        }

        @Override
        public void onUpdatePhoneInfo(String key, String value) {
        }
    }

    @Test
    public void boundBridgeEndsTheCheckOnceEvenAfterItsTimeout() throws Exception {
        installVendor();
        Finished listener = new Finished();
        VendorBridgeManager.checkAvailableVendorBridge(app,
                new ArrayList<>(Collections.singletonList(VendorBridgeType.STANDARD_BINDER_V1)), listener);
        shadowOf(getMainLooper()).idle();
        Thread.sleep(1500);
        assertEquals(1, listener.finished.get());
    }

    @Test
    public void bracketedScenesAreAllSupported() {
        new HostVendorService("scene,cpu", "[1,2,3]").install("com.vendor.game");
        VendorBridgeManager.checkAvailableVendorBridge(app,
                new ArrayList<>(Collections.singletonList(VendorBridgeType.STANDARD_BINDER_V1)), new Finished());
        shadowOf(getMainLooper()).idle();
        assertTrue(VendorBridgeManager.isSceneSupported(1));
        assertTrue(VendorBridgeManager.isSceneSupported(3));
    }

    @Test
    public void aMapEntryWithANonTextKeyIsSkippedAndTheRestSent() {
        HostVendorService vendor = installVendor();
        VendorBridgeManager.checkAvailableVendorBridge(app,
                new ArrayList<>(Collections.singletonList(VendorBridgeType.STANDARD_BINDER_V1)), new Finished());
        shadowOf(getMainLooper()).idle();
        Statics.set(VendorGameDataBridge.class, "bridgeType", VendorBridgeType.STANDARD_BINDER_V1);
        HashMap<Object, String> data = new HashMap<>();
        data.put(7, "x");
        data.put(String.valueOf(KogKey.WIFI_UPLINK_OPTIMIZE.getKey()), "1");
        VendorGameDataBridge.updateGameInfoMap(data);
        assertEquals("{\"12\":\"1\"}", vendor.lastGameInfo());
    }

    @Test
    public void emptyListWalksTheDefaultChain() throws Exception {
        Finished listener = new Finished();
        VendorBridgeManager.checkAvailableVendorBridge(app, new ArrayList<>(), listener);
        assertTrue(listener.done.await(6, TimeUnit.SECONDS));
        assertEquals(VendorBridgeType.NONE, VendorBridgeManager.getAvailableVendorBridgeType());
    }
}
