package com.melvatia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvatia.sdk.base.jni.MnaJniWrapper;
import com.minomex.tdm.MinoMex;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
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
        String group = "127.0.0.1:" + unservedPort();
        IpGroupDelayReporter.fetchIpGroupDelays("g1", group, 100, 3, 1000, 17, 0, 1);
        Mna.await(() -> notified.size() == 1);
        assertEquals("plain g1 127.0.0.1:-1", notified.get(0));
        assertTrue(MnaJniWrapper.calls.contains("native MnaJniWrapper.sendToUnity OnGetIpGroupDelaysNotify:g1%%127.0.0.1:-1"));

        IpGroupDelayReporter.fetchIpGroupDelays("g3", group, 100, 3, 1000, 6, 0, 3);
        IpGroupDelayReporter.fetchIpGroupDelays("g5", group, 100, 3, 1000, 17, 0, 5);
        IpGroupDelayReporter.fetchIpGroupDelays("g0", group, 100, 3, 1000, 17, 0, 0);
        Mna.await(() -> notified.size() == 4);
        assertTrue(notified.containsAll(List.of("tcp g3 127.0.0.1:-1", "binding g5 127.0.0.1:-1", "manager g0 127.0.0.1:-1")));
        assertTrue(MnaJniWrapper.calls.contains("native MnaJniWrapper.sendToUnity OnGetIpGroupDelaysTCPNotify:g3%%127.0.0.1:-1"));
        assertTrue(MnaJniWrapper.calls.contains("native MnaJniWrapper.sendToUnity OnGetIpGroupDelaysWithBindingNotify:g5%%127.0.0.1:-1"));
        assertFalse(Mna.called("native MnaJniWrapper.sendToUnity NoNotify"));
    }

    @Test
    public void delaysAreMeasuredFromTheGroup() throws Exception {
        MinoMex.events.clear();
        GlobalState2.setNetSignal(1);
        Config.load("{speedReportMaxCall1:2}");
        int unserved = unservedPort();
        try (ServerSocket tcp = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             DatagramSocket udp = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            new Thread(() -> echoOnce(udp)).start();
            IpGroupDelayReporter.fetchIpGroupDelays("t", "127.0.0.1:" + tcp.getLocalPort() + ",127.0.0.1:" + unserved, 100, 3, 1000, 6, 0, 1);
            IpGroupDelayReporter.fetchIpGroupDelays("u", "127.0.0.1:" + udp.getLocalPort(), 100, 3, 1000, 17, 0, 1);
            Mna.await(() -> MinoMex.events.size() == 2);
            assertTrue(notified.toString(), notified.stream().anyMatch(n -> n.matches("plain t 127\\.0\\.0\\.1:[1-9]\\d*,127\\.0\\.0\\.1:-1")));
            assertTrue(notified.toString(), notified.stream().anyMatch(n -> n.matches("plain u 127\\.0\\.0\\.1:[1-9]\\d*")));
            List<String> details = MinoMex.events.stream().map(e -> e.get("tag") + " " + e.get("speed_detail")).toList();
            assertTrue(details.toString(), details.stream().anyMatch(d -> d.matches("t " + tcp.getLocalPort() + ":[1-9]\\d*," + unserved + ":-1")));
            assertTrue(details.toString(), details.stream().anyMatch(d -> d.matches("u " + udp.getLocalPort() + ":[1-9]\\d*")));
        }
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

    /** A loopback port that nothing serves. */
    private static int unservedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    /** Sends the first datagram back to its sender. */
    private static void echoOnce(DatagramSocket udp) {
        try {
            DatagramPacket packet = new DatagramPacket(new byte[64], 64);
            udp.receive(packet);
            udp.send(new DatagramPacket(packet.getData(), packet.getLength(), packet.getSocketAddress()));
        } catch (IOException e) {
            // closed at the end of the test
        }
    }
}
