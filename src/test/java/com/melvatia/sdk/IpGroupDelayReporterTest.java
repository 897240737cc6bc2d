package com.melvatia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvatia.sdk.base.jni.MnaJniWrapper;
import com.minomex.tdm.MinoMex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2: IP-group delay tests go to the observer of their caller, to the engine, and to the report within its cap. */
@RunWith(RobolectricTestRunner.class)
public class IpGroupDelayReporterTest {
    private final List<String> notified = new CopyOnWriteArrayList<>();

    private IpGroupDelaysObserver observer(String name) {
        return (group, delays) -> notified.add(name + " " + group + " " + delays);
    }

    @Before
    public void start() {
        Mna.start();
        MNAManager.SetIpGroupDelaysObserver(observer("manager"));
        AppContext.setIpGroupDelaysObserver(observer("plain"));
        AppContext.setIpGroupDelaysTcpObserver(observer("tcp"));
        AppContext.setIpGroupDelaysWithBindingObserver(observer("binding"));
        IpGroupDelayReporter.resetCounters();
        GlobalState2.setNetSignal(0);
    }

    @Test
    public void eachCallerGetsItsObserver() throws Exception {
        IpGroupDelayReporter.fetchIpGroupDelays("g1", "127.0.0.1:80", 100, 3, 1000, 17, 0, 1);
        Mna.await(() -> notified.size() == 1);
        assertEquals("plain g1 ", notified.get(0));
        assertTrue(MnaJniWrapper.calls.contains("native MnaJniWrapper.sendToUnity OnGetIpGroupDelaysNotify:g1%%"));

        IpGroupDelayReporter.fetchIpGroupDelays("g3", "127.0.0.1:80", 100, 3, 1000, 6, 0, 3);
        IpGroupDelayReporter.fetchIpGroupDelays("g5", "127.0.0.1:80", 100, 3, 1000, 17, 0, 5);
        IpGroupDelayReporter.fetchIpGroupDelays("g0", "127.0.0.1:80", 100, 3, 1000, 17, 0, 0);
        Mna.await(() -> notified.size() == 4);
        assertTrue(notified.containsAll(List.of("tcp g3 ", "binding g5 ", "manager g0 ")));
        assertTrue(MnaJniWrapper.calls.contains("native MnaJniWrapper.sendToUnity OnGetIpGroupDelaysTCPNotify:g3%%"));
        assertTrue(MnaJniWrapper.calls.contains("native MnaJniWrapper.sendToUnity OnGetIpGroupDelaysWithBindingNotify:g5%%"));
        assertFalse(Mna.called("native MnaJniWrapper.sendToUnity NoNotify"));
    }

    @Test
    public void reportsStopAtTheCallersCap() throws Exception {
        MinoMex.names.clear();
        GlobalState2.setNetSignal(1);
        Config.load("{speedReportMaxCall1:1}");
        for (int callFrom : new int[] {1, 1, 0}) {
            IpGroupDelayReporter.fetchIpGroupDelays("c", "127.0.0.1:80", 100, 3, 1000, 17, 0, callFrom);
        }
        Mna.await(() -> notified.size() == 3);
        Thread.sleep(200);
        assertEquals(List.of("ino_smoba_speed_p"), MinoMex.names);
    }
}
