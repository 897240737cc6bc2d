package com.mediatek.networkpolicymanager.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.mediatek.networkpolicymanager.sdk.booster.BoosterInfo;
import com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchHelper;
import com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchInfo;
import com.mediatek.networkpolicymanager.sdk.fastswitch.FastSwitchListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job B-25: the network-booster capability, and the policy service's binder interface across a proxy. */
@RunWith(RobolectricTestRunner.class)
public class NOSManagerTest {
    @Test
    public void withoutTheVendorServiceNothingIsSupported() {
        NOSManager nos = new NOSManager();
        assertEquals(NOSManager.CAPABILITY_NOT_SUPPORT_MAX_IS_NULL, nos.checkAPKCapability());
        assertNull(nos.apkCapability);
        assertFalse(nos.addUidToBooster(NOSManager.BOOSTER_LEVEL_FASTEST, 1000));
    }

    @Test
    public void aServerNeedingANewerSdkReportsItTooOld() {
        NOSManager nos = new NOSManager() {
            @Override
            public String getNOSServerCapability(Bundle extras) {
                return "2.0,1.9";
            }

            @Override
            public String getSDKCapability() {
                return "1.8";
            }
        };
        assertEquals(NOSManager.CAPABILITY_NOT_SUPPORT_SDK_TOO_OLD, nos.checkAPKCapability());
    }

    /** A binder whose transactions reach the stub only through parcels, as across processes. */
    private static IBinder remote(final Binder stub) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void fastSwitchInfoAndListenerCrossTheProxy() throws Exception {
        final int[] group = {0};
        final FastSwitchListener[] listener = {null};
        INetworkPolicyService.Stub service = new INetworkPolicyService.Stub() {
            public int versionSupported(String v) { return 1; }
            public boolean configBoosterInfo(BoosterInfo mode) { return mode != null; }
            public void addFastSwitchListener(FastSwitchListener l, Bundle extras) { listener[0] = l; }
            public void configFastSwitchInfo(FastSwitchInfo info) { group[0] = info.group; }
            public int configFastSwitchInfoWithIntResult(FastSwitchInfo info) { return info.group; }
        };
        INetworkPolicyService proxy = INetworkPolicyService.Stub.asInterface(remote(service));
        assertTrue(proxy instanceof INetworkPolicyService.Stub.Proxy);

        assertEquals(3, proxy.configFastSwitchInfoWithIntResult(new FastSwitchInfo(3)));
        assertTrue(proxy.configBoosterInfo(new BoosterInfo()));
        FastSwitchListener.Stub mine = new FastSwitchListener.Stub() {
            public void onFastSwitchInfoNotify(FastSwitchInfo info) {}
            public void onNativeFastSwitchServiceDied() {}
        };
        proxy.addFastSwitchListener(mine, new Bundle());
        assertSame(mine, listener[0]);

        assertTrue(FastSwitchHelper.validateInfo(new FastSwitchInfo(3), proxy));
        assertFalse(FastSwitchHelper.validateInfo(new FastSwitchInfo(0), proxy));
        assertFalse(FastSwitchHelper.validateInfo(new FastSwitchInfo(32), proxy));
        assertFalse(FastSwitchHelper.validateInfo(null, proxy));
    }
}
