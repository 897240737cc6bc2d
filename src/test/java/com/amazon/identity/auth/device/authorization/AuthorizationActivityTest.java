package com.amazon.identity.auth.device.authorization;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job B-21: the Amazon redirect screen opens; its hidden lookups resolve nothing here (o.data), so it
 * stops with a NullPointerException in its hidden block, or, where its guard skips the lookup, finishes
 * after handing the redirect on.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthorizationActivityTest {
    @Test
    public void opensAndStopsInItsHiddenBlockOrFinishes() {
        try {
            AuthorizationActivity a = Robolectric.buildActivity(AuthorizationActivity.class).setup().get();
            assertTrue(a.isFinishing());
        } catch (NullPointerException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("o.data.getHost"));
        }
    }
}
