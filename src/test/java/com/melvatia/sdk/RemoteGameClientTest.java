package com.melvatia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvatia.sdk.base.jni.MnaJniWrapper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: game-status messages go to the native side as JSON; no reply gives -4. */
@RunWith(RobolectricTestRunner.class)
public class RemoteGameClientTest {

    @Before
    public void start() {
        Mna.start();
        Config.load("{serverHost:\"127.0.0.1\"}");
    }

    @Test
    public void requestSendsTheUserListAndRecordsTheResult() throws Exception {
        GlobalState2.pingAddr = "not a number";
        GlobalState2.detailInfo = "u9";
        RemoteGameClient client = new RemoteGameClient();
        assertEquals(-4, client.request(208, "a:1|b:2", "t1"));

        String line = MnaJniWrapper.calls.get(MnaJniWrapper.calls.size() - 1);
        assertTrue(line, line.startsWith("native MnaJniWrapper.requestGameStatus 0 127.0.0.1 17005 0 "));
        JSONObject json = new JSONObject(line.substring(line.indexOf('{'), line.lastIndexOf('}') + 1));
        assertEquals("u9", json.getString("userid"));
        assertTrue(json.has("inoID") && json.has("vpnip") && json.has("pvpid"));
        assertEquals("[\"a\",\"b\"]", json.getJSONArray("useridList").toString());
        assertEquals("208", json.getString("clientType"));
        assertEquals(-4, client.getLastResult());
        assertEquals("0_0_0_100_100_0_-4", client.getStatsInfo());

        client.request(104, "", "t2");
        assertTrue(MnaJniWrapper.calls.get(MnaJniWrapper.calls.size() - 1).contains("\"useridList\":[\"a\",\"b\"]"));
        assertEquals("10_10_0_100_100_0_-4", client.getStatsInfo());
    }
}
