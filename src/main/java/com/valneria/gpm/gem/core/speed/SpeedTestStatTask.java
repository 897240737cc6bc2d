package com.valneria.gpm.gem.core.speed;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/** One UDP echo to the target per run; keeps each round trip in ms (-1 when lost). */
public class SpeedTestStatTask implements Runnable {
    public static final SpeedTestStatTask HAVE_NOT_STARTED = new SpeedTestStatTask(null, 0);

    private final InetAddress mAddress;
    private final int mPort;
    private final List<Short> mResults = new ArrayList<>();
    private final List<Short> mDelays = new ArrayList<>();

    SpeedTestStatTask(InetAddress address, int port) {
        mAddress = address;
        mPort = port;
    }

    public static boolean isTaskValid(SpeedTestStatTask task) {
        return task != null && task != HAVE_NOT_STARTED;
    }

    @Override
    public void run() {
        short delay = -1;
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(1000);
            byte[] probe = {1};
            long start = System.currentTimeMillis();
            socket.send(new DatagramPacket(probe, probe.length, mAddress, mPort));
            socket.receive(new DatagramPacket(new byte[64], 64));
            delay = (short) Math.min(Short.MAX_VALUE, System.currentTimeMillis() - start);
        } catch (Exception e) {
            delay = -1;
        }
        synchronized (this) {
            mResults.add(delay);
            if (delay >= 0) {
                mDelays.add(delay);
            }
        }
    }

    public synchronized List<Short> getSpeedTestResultList() {
        return new ArrayList<>(mResults);
    }

    public synchronized List<Short> getDelayList() {
        return new ArrayList<>(mDelays);
    }

    /** The mean of the answered probes, 0 when none answered. */
    public synchronized int getCurAvgDelay() {
        if (mDelays.isEmpty()) {
            return 0;
        }
        long sum = 0;
        for (short d : mDelays) {
            sum += d;
        }
        return (int) (sum / mDelays.size());
    }
}
