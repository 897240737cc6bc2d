package com.cysavia.platformui.nativebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.tencent.lolm.Printed;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job C8: open a URL in the browser and report the outcome, keyed by uuid. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    private static final String NATIVE = "native com.cysavia.platformui.nativebrowser.BrowserActivity.";
    private static final String UUID = "00000000-0000-0000-0000-000000000001";

    @Rule
    public Printed printed = new Printed();

    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<BrowserActivity> launch(String uuid, String type) {
        BrowserActivity.launch(uuid, app, "https://example.org/auth", type);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        Intent browser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Uri.parse("https://example.org/auth"), browser.getData());
        return controller;
    }

    @Test
    public void externalBrowserReportsSuccess() {
        ActivityController<BrowserActivity> controller = launch("u-1", "External");
        assertEquals(List.of(NATIVE + "onSuccess u-1"), printed.lines());
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
        assertEquals(List.of(NATIVE + "onSuccess u-1"), printed.lines());
    }

    @Test
    public void redirectOrCancelOnReturn() {
        Uri redirect = Uri.parse("https://example.org/platform-ui/" + UUID + "/done?code=1");
        ActivityController<BrowserActivity> controller = launch(UUID, "Auto");
        controller.pause().newIntent(BrowserActivity.createResponseIntent(app, redirect)).resume();
        assertEquals(List.of(NATIVE + "onRedirect " + UUID + " " + redirect), printed.lines());
        assertTrue(controller.get().isFinishing());

        printed.clear();
        launch("u-2", null).pause().resume();
        assertEquals(List.of(NATIVE + "onCancel u-2"), printed.lines());
    }

    @Test
    public void withoutABrowserTheErrorIsReportedAndTheScreenCloses() {
        shadowOf(app).checkActivities(true);
        BrowserActivity.launch("u-3", app, "https://example.org/auth", "External");
        Intent intent = shadowOf(app).getNextStartedActivity();
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        assertEquals(List.of(NATIVE + "onError u-3"), printed.lines());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void redirectNeedsUuidAfterPrefix() {
        assertTrue(BrowserActivity.isValidRedirect(Uri.parse("app://x/platform-ui/" + UUID)));
        assertFalse(BrowserActivity.isValidRedirect(Uri.parse("app://x/platform-ui/short")));
        assertFalse(BrowserActivity.isValidRedirect(Uri.parse("app://x/other/" + UUID)));
        assertFalse(BrowserActivity.isValidRedirect(null));
    }
}
