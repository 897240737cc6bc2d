package com.cysavia.primegaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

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

/** Job C7: the Amazon login screen stops at its protection lookup, which resolves nothing here; no callback. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public Printed printed = new Printed();

    @Test
    public void protectionLookupStopsTheScreen() {
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity.launch(7, app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertThrows(NullPointerException.class, () -> Robolectric.buildActivity(LoginActivity.class, intent).setup());
        assertEquals(List.of(""), printed.lines());
    }
}
