package com.cysavia.foundation;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.lolm.Printed;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job C1: the request front hands built requests and subscriptions to the native library. */
@RunWith(RobolectricTestRunner.class)
public class APITest {
    @Rule
    public Printed printed = new Printed();

    @Test
    public void requestReachesNative() {
        API api = new API();
        api.init("dev", "game", null, RuntimeEnvironment.getApplication());
        API.Request request = new API.Request.Builder().resource("/v1/x").method(API.Method.PATCH)
                .param("id", 1).param("id", 2).header("h", "v").header("h", null).bodyJSON("{}").build();
        assertNull(api.send(request));
        assertTrue(printed.lines().toString(),
                printed.has("native API.nativeSend PATCH /v1/x {id=[1, 2]} {} application/json {}"));
        assertNull(api.subscribe("/v1/x", (resource, event, data) -> { }));
        assertTrue(printed.lines().stream().anyMatch(l -> l.startsWith("native API.nativeSubscribe /v1/x ")));
    }
}
