package com.cysavia.googleaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.tencent.lolm.Printed;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job C6: Google account sign-in reports its launch, then exactly one outcome for the uuid. */
@RunWith(RobolectricTestRunner.class)
public class GoogleAccountActivityTest {
    @Rule
    public Printed printed = new Printed();

    private final Application app = RuntimeEnvironment.getApplication();

    private GoogleAccountActivity launch() {
        GoogleAccountActivity.launch("g-1", app, new String[] {"email"}, "client-id");
        ActivityController<GoogleAccountActivity> controller =
                Robolectric.buildActivity(GoogleAccountActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertTrue(printed.lines().get(0).startsWith("native GoogleAccountActivity.nativeOnLaunch g-1 "));
        printed.clear();
        return controller.get();
    }

    private static void answer(Activity activity, Intent data) {
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.getAction());
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, data);
    }

    @Test
    public void noResultIsAnInternalError() {
        GoogleAccountActivity activity = launch();
        answer(activity, null);
        assertEquals(List.of("native GoogleAccountActivity.nativeOnError g-1 8"), printed.lines());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void inProgressRetriedOnceAndCancelReported() {
        GoogleAccountActivity activity = launch();
        answer(activity, new Intent().putExtra("googleSignInStatus", 12502));
        assertEquals(List.of(""), printed.lines());
        answer(activity, new Intent().putExtra("googleSignInStatus", 12501));
        assertEquals(List.of("native GoogleAccountActivity.nativeOnCancel g-1"), printed.lines());
    }
}
