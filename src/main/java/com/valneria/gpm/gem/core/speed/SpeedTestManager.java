package com.valneria.gpm.gem.core.speed;

import android.content.Context;

import com.valneria.gpm.gem.base.report.GemReportHelper;
import com.valneria.gpm.utils.GPMLogger;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/** Times connections to the cloud-control targets ("host:port;host:port") over TCP or UDP. */
public class SpeedTestManager {
    private static final List<InetSocketAddress> sTcpTargets = new ArrayList<>();
    private static final List<InetSocketAddress> sUdpTargets = new ArrayList<>();

    public static synchronized void init(Context context, GemReportHelper reportHelper, String tcpTargets,
                                         String udpTargets) {
        parse(tcpTargets, sTcpTargets);
        parse(udpTargets, sUdpTargets);
    }

    private static void parse(String targets, List<InetSocketAddress> out) {
        out.clear();
        if (targets == null) {
            return;
        }
        for (String t : targets.split(";")) {
            int colon = t.lastIndexOf(':');
            if (colon > 0) {
                try {
                    out.add(InetSocketAddress.createUnresolved(t.substring(0, colon).trim(),
                            Integer.parseInt(t.substring(colon + 1).trim())));
                } catch (IllegalArgumentException e) {
                    GPMLogger.w("bad speed target " + t);
                }
            }
        }
    }

    public static void startTest(String protocol) {
        if ("tcp".equals(protocol)) {
            testTcpSpeed();
        } else if ("udp".equals(protocol)) {
            for (InetSocketAddress t : targets(sUdpTargets)) {
                SpeedTestStatTask task = getUdpSpeedTestStatTask(t.getHostString(), t.getPort());
                if (SpeedTestStatTask.isTaskValid(task)) {
                    task.run();
                    GPMLogger.i("udp speed " + t.getHostString() + ":" + t.getPort() + " " + task.getSpeedTestResultList());
                }
            }
        }
    }

    private static synchronized List<InetSocketAddress> targets(List<InetSocketAddress> list) {
        return new ArrayList<>(list);
    }

    public static void testTcpSpeed() {
        for (InetSocketAddress t : targets(sTcpTargets)) {
            long start = System.currentTimeMillis();
            long delay;
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(t.getHostString(), t.getPort()), 3000);
                delay = System.currentTimeMillis() - start;
            } catch (Exception e) {
                delay = -1;
            }
            GPMLogger.i("tcp speed " + t.getHostString() + ":" + t.getPort() + " " + delay);
        }
    }

    public static SpeedTestStatTask getUdpSpeedTestStatTask(String ip, int port) {
        if (ip == null || ip.isEmpty()) {
            return SpeedTestStatTask.HAVE_NOT_STARTED;
        }
        try {
            return new SpeedTestStatTask(InetAddress.getByName(ip), port);
        } catch (Exception e) {
            return SpeedTestStatTask.HAVE_NOT_STARTED;
        }
    }
}
