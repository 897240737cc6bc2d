package com.belmeno.mgpa.superframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belmeno.mgpa.gradish.ConfigHolder;
import com.belmeno.mgpa.gradish.VendorRequestHelper;
import com.belmeno.mgpa.vendor.VendorKey;
import com.tencent.lolm.Printed;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Frame interpolation: the engine's VendorAbilityManager, the vendor's replies, the request helper. */
@RunWith(RobolectricTestRunner.class)
public class VendorAbilityManagerTest {
    @Rule
    public final Printed printed = new Printed();

    @Test
    public void abilitiesWithoutVendorNativeCallsLicenseAndVendorReply() {
        ConfigHolder.applyCloudConfig("{\"switch\":{\"superframe\":true},"
                + "\"config\":{\"superFrameConfig\":{\"mfrcLicense\":\"bGljZW5zZS1mb3ItdGVzdHM=\"}}}");
        VendorAbilityManager vam = new VendorAbilityManager();
        vam.registerCallback();
        assertEquals(SuperFrameErrorCode.VENDOR_RESPONSE_EMPTY.getCode(), vam.isSupported(1));
        assertEquals(SuperFrameErrorCode.SERVICE_UNAVAILABLE.getCode(), vam.isSupported(0));
        vam.setRenderFPS(0, 60);
        assertTrue(printed.has("native VendorAbilityManager.SetRenderFPS 60"));
        assertEquals("license-for-tests", new String(vam.getMFRCLicense()));

        VendorDataObserver.INSTANCE.offer(VendorKey.FrameInterpolation, "{\"isSupport\":\"true\"}");
        assertTrue(printed.has("unity MGPA OnSuperFrameInfo {\"type\":1,\"action\":0,\"isSupported\":1,\"switchState\":0,\"param\":\"\"}"));
        VendorDataObserver.INSTANCE.offer(VendorKey.SuperResolution, "{\"1011\":{\"switchState\":\"true\"}}");
        assertTrue(printed.has("unity MGPA OnSuperFrameInfo {\"type\":2,\"action\":1,\"isSupported\":0,\"switchState\":1,\"param\":\"\"}"));
    }

    @Test
    public void unknownAbilityAndMtkSwitch() {
        VendorAbilityManager vam = new VendorAbilityManager();
        assertEquals(SuperFrameErrorCode.VENDOR_KEY_UNKNOWN.getCode(), vam.isSupported(7));
        assertEquals(SuperFrameErrorCode.VENDOR_KEY_UNKNOWN.getCode(), vam.setAbilityState(-1, 1));
        assertEquals(SuperFrameErrorCode.SERVICE_UNAVAILABLE.getCode(), vam.setAbilityState(0, 1));
        assertTrue(printed.has("native VendorAbilityManager.SetMFRCState true"));
        assertEquals(SwitchState.OFF.getState(), vam.getAbilityState(0));
    }

    @Test
    public void requestHelperFollowsTheSwitchAndThePlainAnswer() throws Exception {
        ConfigHolder.applyCloudConfig("{}");
        String closed = VendorRequestHelper.dispatch(VendorKey.FrameInterpolation, "{\"action\":\"isSupport\"}");
        assertEquals("cloud config is closed!", new JSONObject(closed).getString("msg"));

        ConfigHolder.applyCloudConfig("{\"switch\":{\"frameInterpolation\":true}}");
        String empty = VendorRequestHelper.dispatch(VendorKey.FrameInterpolation, "");
        assertEquals("param is is null", new JSONObject(empty).getString("msg"));
        String noVendor = VendorRequestHelper.dispatch(VendorKey.FrameInterpolation, "{\"action\":\"isSupport\"}");
        assertEquals("get result sync fail", new JSONObject(noVendor).getString("msg"));
        JSONObject other = new JSONObject(VendorRequestHelper.dispatch(VendorKey.UNIQUE_ID, "x"));
        assertEquals(1002, other.getInt("code"));
        assertEquals("run exception!", other.getString("msg"));
    }
}
