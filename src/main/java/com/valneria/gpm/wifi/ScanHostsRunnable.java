package com.valneria.gpm.wifi;

import com.valneria.gpm.utils.GPMLogger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/** Sends one UDP datagram to the echo port of each address in [firstIp, lastIp], so the neighbour table fills. */
public class ScanHostsRunnable implements Runnable {
    private final int mFirstIp;
    private final int mLastIp;

    public ScanHostsRunnable(int firstIp, int lastIp) {
        mFirstIp = firstIp;
        mLastIp = lastIp;
    }

    @Override
    public void run() {
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] probe = new byte[1];
            for (int ip = mFirstIp; ip <= mLastIp && !Thread.currentThread().isInterrupted(); ip++) {
                byte[] addr = {(byte) (ip >>> 24), (byte) (ip >>> 16), (byte) (ip >>> 8), (byte) ip};
                try {
                    socket.send(new DatagramPacket(probe, probe.length, InetAddress.getByAddress(addr), 7));
                } catch (Exception e) {
                    GPMLogger.d("probe failed: " + e.getMessage());
                }
            }
        } catch (Exception e) {
            GPMLogger.e("scan hosts error: " + e.getMessage());
        }
    }
}
