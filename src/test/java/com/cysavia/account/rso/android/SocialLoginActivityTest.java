package com.cysavia.account.rso.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tencent.lolm.Printed;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job C3: social login reports its launch, then exactly one outcome for the pointer. */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginActivityTest {
    @Rule
    public Printed printed = new Printed();

    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<SocialLoginActivity> login(int platform) {
        SocialLoginActivity.login(9, new SocialLoginParameters(platform, new String[] {"email"}, "client-id"), app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<SocialLoginActivity> controller =
                Robolectric.buildActivity(SocialLoginActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static void answer(Activity activity, int status) {
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.getAction());
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", status));
    }

    @Test
    public void googleLoginCancelledByBack() {
        ActivityController<SocialLoginActivity> controller = login(1);
        assertTrue(printed.lines().get(0).startsWith("native SocialLoginActivity.onLaunch 9 "));
        printed.clear();
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        assertEquals(List.of("native SocialLoginActivity.onCancel 9"), printed.lines());
    }

    @Test
    public void inProgressRetriedOnceThenReported() {
        SocialLoginActivity activity = login(1).get();
        printed.clear();
        answer(activity, 12502);
        assertEquals(List.of(""), printed.lines());
        answer(activity, 12502);
        assertEquals(List.of("native SocialLoginActivity.onError 9 Status{statusCode=12502} 12502"), printed.lines());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void facebookWithoutAppIdIsAnError() {
        login(2);
        assertEquals("native SocialLoginActivity.onError 9 Facebook SDK not configured correctly, did not find "
                + "Facebook app id 0", printed.lines().get(1));
    }
}
