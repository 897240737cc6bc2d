package com.melvatia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.melvatia.sdk.base.jni.MnaJniWrapper;
import com.minomex.tdm.MinoMex;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1 and 13: the system ping against 127.0.0.1, its observer, engine message and report. */
@RunWith(RobolectricTestRunner.class)
public class PingReporterTest {
    private final List<String> notified = new CopyOnWriteArrayList<>();

    @Before
    public void start() {
        Mna.start();
        GlobalState2.setNetSignal(0);
        Config.load("{pingReportMax:0}");
        AppContext.setPingObserver((target, delay, desc, detail) -> notified.add(target + " " + delay + " " + desc + " " + detail));
    }

    @Test
    public void pingsLoopbackAndNotifies() throws Exception {
        PingReporter.pingAddress("127.0.0.1", "p1", 200, 1, 1000, false, 1);
        Mna.await(() -> !notified.isEmpty());
        String[] parts = notified.get(0).split(" ");
        assertEquals("p1", parts[0]);
        assertTrue(Integer.parseInt(parts[1]) >= 1);
        assertEquals("127.0.0.1", parts[2]);
        assertTrue(MnaJniWrapper.calls.contains("native MnaJniWrapper.sendToUnity OnPingNotify:p1%%" + parts[1] + "%%127.0.0.1%%" + parts[3]));
    }

    @Test
    public void mobileNetworkSkipsThePingWhenAsked() throws Exception {
        PingReporter.pingAddress("127.0.0.1", "m", 200, 1, 1000, true, 1);
        Mna.await(() -> !notified.isEmpty());
        assertEquals("m -7 127.0.0.1 ", notified.get(0));
    }

    @Test
    public void noLanHopGivesBadHost() throws Exception {
        PingReporter.ping("p2", 200, 1, 1000, false, 1);
        Mna.await(() -> !notified.isEmpty());
        assertEquals("p2 -3  ", notified.get(0));
        assertTrue(MnaJniWrapper.calls.contains("native MnaJniWrapper.sendToUnity OnPingNotify:p2%%-3%%%%"));
    }

    @Test
    public void reportsThroughTdmUpToTheMax() throws Exception {
        MinoMex.names.clear();
        MinoMex.events.clear();
        GlobalState2.setNetSignal(1);
        Config.load("{pingReportMax:1}");
        PingReporter.pingAddress("127.0.0.1", "r1", 200, 1, 1000, false, 1);
        Mna.await(() -> !MinoMex.events.isEmpty());
        assertEquals("ino_ping_p", MinoMex.names.get(0));
        Map<String, String> params = MinoMex.events.get(0);
        assertTrue(params.get("ping_detail"), params.get("ping_detail").matches("127\\.0\\.0\\.1#[1-9]\\d*#[1-9]\\d*"));
        assertEquals("r1", params.get("tag"));

        PingReporter.pingAddress("127.0.0.1", "r2", 200, 1, 1000, false, 1);
        Mna.await(() -> notified.size() == 2);
        Thread.sleep(200);
        assertEquals(1, MinoMex.events.size());
    }
}
