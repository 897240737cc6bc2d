package com.melvatia.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.melvatia.sdk.base.vendor.Vendor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** Job 10: the phone maker's network service answers only on its own phones and only after authorization. */
@RunWith(RobolectricTestRunner.class)
public class OppoOlkApiTest {

    @Test
    public void otherMakersAreRefusedAndNothingRunsBeforeAuthorization() {
        Context context = Mna.start();
        assertEquals(-101, OppoOlkApi.authorize(context, "key1", false));
        assertEquals(-101, OppoOlkApi.getLastResultCode());
        assertEquals("-4_NotInitYet", OppoOlkApi.getQoeL2Param(context, 1));
        assertEquals(-4, OppoOlkApi.setSocketPriority(context, "127.0.0.1", 80, 17, false));
        assertEquals(-4, OppoOlkApi.clearSocketPriority(context, "127.0.0.1", 80, 17));
        assertEquals(-4, OppoOlkApi.updateQoeMonitorEnable(context, true));
    }

    @Test
    public void onTheMakersPhoneTheKeyIsHeld() {
        Context context = Mna.start();
        ShadowBuild.setManufacturer("OPPO");
        NetworkChecker.getInstance().setAuthRequest(null);
        assertEquals(Vendor.VendorType.UNKNOWN, NetworkChecker.getInstance().getAllowedVendor());
        assertEquals(10, OppoOlkApi.authorize(context, "key1", true));
        assertEquals(Vendor.VendorType.OPPO, NetworkChecker.getInstance().getAllowedVendor());
        assertEquals(-102, OppoOlkApi.authorize(context, "", false));
    }
}
