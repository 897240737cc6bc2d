package com.belmeno.mgpa.gradish;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.belmeno.mgpa.Statics;
import com.belmeno.mgpa.vendor.ServerConnectionListener;
import com.belmeno.mgpa.vendor.VendorBridgeManager;
import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorKey;
import com.belmeno.mgpa.vendor.VendorStrategy;
import com.belmeno.mgpa.vendor.utils.ServiceHolder;
import com.belmeno.mgpa.vendor.utils.StandardBinderService;
import com.tencent.lolm.Printed;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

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

    /** A vendor service speaking the standard binder protocol. */
    static class VendorService extends Binder {
        IBinder callback;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface(StandardBinderService.DESCRIPTOR);
            reply.writeNoException();
            if (code == 1) {
                reply.writeInt(0);
            } else if (code == 2) {
                reply.writeString("{\"SupportFunc\":\"[scene,cpu]\",\"SupportScene\":\"1,2,x\",\"IsSupport\":1}");
            } else if (code == 5) {
                callback = data.readStrongBinder();
            }
            return true;
        }

        void send(String type, String value) throws RemoteException {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken("com.belmeno.mgpa.vendorsdk.v2_0.ICallBack");
            data.writeString(type);
            data.writeString(value);
            callback.transact(1, data, Parcel.obtain(), 0);
        }
    }

    private VendorService installVendor() {
        VendorService vendor = new VendorService();
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.vendor.game";
        info.serviceInfo.name = "com.vendor.game.GameService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(ServiceHolder.ACTION_STANDARD_BINDER), info);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.vendor.game", "com.vendor.game.GameService"), vendor);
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
        VendorService vendor = installVendor();
        ConfigHolder.applyCloudConfig("{\"config\":{\"vendorList\":[\"standard_binder_v1\"]}}");
        VendorGameDataBridge.initVendorBridge();
        shadowOf(getMainLooper()).idle();
        assertTrue(VendorGameDataBridge.isConnected());
        assertEquals(VendorBridgeType.STANDARD_BINDER_V1, VendorGameDataBridge.getBridgeType());
        assertTrue(VendorBridgeManager.isStrategySupported(VendorStrategy.CPU));
        assertTrue(VendorBridgeManager.isSceneSupported(2));

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        vendor.send("thermal", "2");
        assertTrue(printed.has("unity MGPA OnCallback {\"key\":1,\"value\":\"{\\\"1001\\\":\\\"2\\\",\\\"1005\\\":\\\"2\\\",\\\"1007\\\":\\\"1\\\"}\"}"));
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
    public void emptyListWalksTheDefaultChain() throws Exception {
        Finished listener = new Finished();
        VendorBridgeManager.checkAvailableVendorBridge(app, new ArrayList<>(), listener);
        assertTrue(listener.done.await(6, TimeUnit.SECONDS));
        assertEquals(VendorBridgeType.NONE, VendorBridgeManager.getAvailableVendorBridgeType());
    }
}
