package com.cysavia.account.rso.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.tencent.lolm.Printed;
import com.valneria.gpm.Console;

import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job C4: browser sign-in opens the browser and reports the redirect or a cancel, keyed by pointer. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    private static final String NATIVE = "native com.cysavia.account.rso.android.BrowserActivity.";

    @Rule
    public Printed printed = new Printed();

    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<BrowserActivity> launch() {
        BrowserActivity.launch(11, app, "https://example.org/auth");
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        Intent browser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Uri.parse("https://example.org/auth"), browser.getData());
        return controller;
    }

    @Test
    public void redirectOrCancelOnReturn() {
        Uri redirect = Uri.parse("app://auth/done?code=1");
        ActivityController<BrowserActivity> controller = launch();
        controller.pause().newIntent(BrowserActivity.createResponseIntent(app, redirect)).resume();
        assertEquals(List.of(NATIVE + "onRedirect 11 app://auth/done?code=1"), printed.lines());
        assertTrue(controller.get().isFinishing());

        printed.clear();
        launch().pause().resume();
        assertEquals(List.of(NATIVE + "onCancel 11"), printed.lines());
    }

    @Test
    public void redirectWithNothingPendingLeavesTheGameOnTop() throws Exception {
        Console console = new Console(Collections.<String>emptyList(), List.of(
                "u = call android.net.Uri parse \"app://auth/done?code=1\"",
                "i = call com.cysavia.account.rso.android.BrowserActivity createResponseIntent @context $u",
                "mark redirect", "on activity startActivity $i", "on activity getLocalClassName", "on activity isResumed"));
        assertEquals(List.of("= null", "started com.cysavia.account.rso.android.BrowserActivity",
                "= com.tencent.lolm.lgame", "= true"), console.part("redirect", null));
    }
}
