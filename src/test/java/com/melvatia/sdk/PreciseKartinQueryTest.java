package com.melvatia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3: the kartin diagnosis pings the server and the link hops within the query limits. */
@RunWith(RobolectricTestRunner.class)
public class PreciseKartinQueryTest {
    private PreciseKartinQuery query;

    @Before
    public void start() {
        Mna.start();
        Config.load("{kartinMaxNum:2, kartinMinInterval:0}");
        query = new PreciseKartinQuery("pvp1", "dev1", "1", "1", "open1", 0, "127.0.0.1", 8000);
        query.initLinkIp("127.0.0.1");
    }

    @Test
    public void queryPingsTheServerUpToTheMax() throws Exception {
        PreciseKartinQuery.QueryResult result = query.query(2, 0, 0, "120", 1000);
        assertEquals(0, result.code);
        JSONObject json = new JSONObject(result.message);
        assertTrue(json.getInt("server") >= 1);
        assertEquals("127.0.0.1:8000", json.getString("server_ip"));
        assertEquals(-3, json.getInt("in"));
        assertTrue(json.getInt("out_1") >= 1);
        assertEquals("120", json.getString("triggerdelay"));
        assertEquals("", json.getString("detail"));
        query.doReport();

        assertEquals(0, query.query(2, 0, 0, "121", 2000).code);
        assertEquals(-1, query.query(2, 0, 0, "122", 3000).code);
    }

    @Test
    public void queriesWithinTheMinimumIntervalAreRefused() {
        Config.load("{kartinMinInterval:5}");
        assertEquals(0, query.query(2, 0, 0, "1", 10_000).code);
        assertEquals(-2, query.query(2, 0, 0, "2", 14_999).code);
    }
}
