package com.melvatia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 6: each touch upload is one UDP datagram; the next carries the round trip of the last. */
@RunWith(RobolectricTestRunner.class)
public class RealTimeTouchUploadTest {

    @Test
    public void uploadsReachTheServerWithTheLastDelay() throws Exception {
        Mna.start();
        GlobalState2.pingAddr = "1001";
        List<JSONObject> received = new CopyOnWriteArrayList<>();
        try (DatagramSocket server = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            Thread echo = new Thread(() -> {
                try {
                    for (int i = 0; i < 2; i++) {
                        DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
                        server.receive(packet);
                        received.add(new JSONObject(new String(packet.getData(), 0, packet.getLength(), "UTF-8")));
                        server.send(new DatagramPacket(packet.getData(), packet.getLength(), packet.getSocketAddress()));
                    }
                } catch (Exception ignored) {
                }
            });
            echo.start();
            RealTimeTouchUpload.start("127.0.0.1", server.getLocalPort());
            RealTimeTouchUpload.upload("7", "16,17");
            RealTimeTouchUpload.upload("8", "18");
            Mna.await(() -> received.size() == 2);
            RealTimeTouchUpload.release();
        }
        JSONObject first = received.get(0);
        assertEquals("7", first.getString("FirstFrameID"));
        assertEquals("16,17", first.getString("FrameTimes"));
        assertEquals("1001", first.getString("appid"));
        assertTrue(first.has("pvpid") && first.has("devid") && first.has("openid") && first.has("stime"));
        assertEquals(-10000, first.getInt("lastdelay"));
        assertTrue(received.get(1).getInt("lastdelay") >= 0);
    }

    @Test
    public void aStartQueuedBehindAReleaseStillUploads() throws Exception {
        Mna.start();
        try (DatagramSocket server = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(5000);
            CountDownLatch hold = new CountDownLatch(1);
            AppExecutor.execute(() -> {
                try {
                    hold.await();
                } catch (InterruptedException ignored) {
                }
            });
            RealTimeTouchUpload.start("127.0.0.1", server.getLocalPort());
            RealTimeTouchUpload.release();
            RealTimeTouchUpload.start("127.0.0.1", server.getLocalPort());
            hold.countDown();
            CountDownLatch drained = new CountDownLatch(1);
            AppExecutor.execute(drained::countDown);
            drained.await();
            RealTimeTouchUpload.upload("9", "20");
            DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
            server.receive(packet);
            assertEquals("9", new JSONObject(new String(packet.getData(), 0, packet.getLength(), "UTF-8")).getString("FirstFrameID"));
            RealTimeTouchUpload.release();
        }
    }
}
