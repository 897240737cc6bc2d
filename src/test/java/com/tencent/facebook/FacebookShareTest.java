package com.tencent.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tencent.lolm.Printed;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job F1: Facebook shares answer Unity; with no Facebook app here they report ShareNoFacebook. */
@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest {
    @Rule
    public Printed printed = new Printed();

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sharesReportToUnity() {
        FacebookShare share = new FacebookShare();
        share.ShareFacebookImage("/sdcard/a.png", activity);
        share.ShareFacebookVideo("/sdcard/a.mp4", activity);
        share.ShareFacebookLink("https://example.org", activity);
        share.ShareFacebookImage("", activity);
        idle();
        assertEquals(List.of("unity RootScripts OnFacebookShareNativeCallback ShareNoFacebook",
                "unity RootScripts OnFacebookShareNativeVideoCallback ShareNoFacebook",
                "unity RootScripts OnFacebookShareNativeCallback ShareNoFacebook",
                "unity RootScripts OnFacebookShareNativeCallback ShareError"), printed.lines());
    }

    @Test
    public void resultsReachTheCallerOnce() {
        List<PluginResult> results = new ArrayList<>();
        FacebookShare.ShareImageToFacebook(activity, new FBPostImageItem("/sdcard/a.png"), results::add);
        idle();
        PluginResult result = results.get(0);
        assertEquals(FacebookConstants.ErrorCode.ERROR_NO_FACEBOOK.intValue(), result.status);
        assertEquals(FacebookConstants.PluginResultMessage.SHARE_FAIL_NO_FACEBOOK, result.message);
        assertEquals("facebook.share.image", result.source);
        assertEquals(PluginResult.STATUS_FAILURE, result.flag);

        // a key with no plugin is answered at once; a published result with no waiting callback goes nowhere
        GGPluginManager.getInstance().invokePlugin(activity, FacebookConstants.PLUGIN_KEYS.FACEBOOK_SHARE_LINK,
                new FBPostLinkItem("https://example.org"), results::add);
        assertEquals(FacebookConstants.ErrorCode.UNSUPPORTED_API.intValue(), results.get(1).status);
        assertNull(results.get(1).message);
        GGPluginManager.getInstance().publishResult(new PluginResult(), activity, "facebook.share.image");
        assertEquals(2, results.size());
    }
}
