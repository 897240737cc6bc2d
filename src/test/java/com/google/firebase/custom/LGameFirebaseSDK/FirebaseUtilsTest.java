package com.google.firebase.custom.LGameFirebaseSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.tencent.lolm.Printed;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.stream.Collectors;

/** The Firebase jobs: analytics (B-18), dynamic link (B-19), push token (B-20). */
@RunWith(RobolectricTestRunner.class)
public class FirebaseUtilsTest {
    @Rule
    public Printed printed = new Printed();

    private static List<String> analyticsLog() {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void purchasesAreLoggedOnlyAfterInit() {
        ReflectionHelpers.setStaticField(FirebaseUtils.class, "mFirebaseAnalytics", null);
        FirebaseUtils.LogFirebasePurchase("o1", 4.99, "", "s1", "card");
        assertTrue(analyticsLog().isEmpty());

        FirebaseUtils.InitFirebaseAnalytics(Robolectric.buildActivity(Activity.class).get());
        FirebaseUtils.LogFirebasePurchase("o1", 4.99, "", "s1", "card");
        FirebaseUtils.LogFirebaseEvent("level_up", "", "", 0);
        String purchase = analyticsLog().get(0);
        assertTrue(purchase, purchase.startsWith("logEvent purchase "));
        for (String p : new String[] {"transaction_id=o1", "value=4.99", "currency=USD", "item_id=s1", "payment_type=card"}) {
            assertTrue(purchase, purchase.contains(p));
        }
        assertEquals("logEvent level_up ", analyticsLog().get(1));
    }

    @Test
    public void theLaunchLinkGoesToTheGame() {
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        FirebaseUtils.InitDynamicLinks(plain);
        Intent withLink = new Intent(Intent.ACTION_VIEW, Uri.parse("https://x.test/l"));
        Activity linked = Robolectric.buildActivity(Activity.class, withLink).setup().get();
        FirebaseUtils.InitDynamicLinks(linked);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, printed.lines().stream().filter(l -> l.startsWith("unity RootScripts FirebaseDynamicLink")).count());
        assertTrue(printed.has("unity RootScripts FirebaseDynamicLink https://x.test/l"));
    }

    @Test
    public void withoutAMessagingServiceTheTokenIsEmpty() {
        FirebaseUtils.GetFirebaseToken();
        assertFalse(printed.lines().stream().anyMatch(l -> l.contains("AndroidOnFirebaseToken")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(printed.has("unity RootScripts AndroidOnFirebaseToken "));
    }
}
