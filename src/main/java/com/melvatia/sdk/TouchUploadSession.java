package com.melvatia.sdk;

import com.melvatia.sdk.base.jni.MnaJniWrapper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * One UDP session with the touch server: each packet waits for the server's answer, and its round
 * trip is the delay.
 */
public class TouchUploadSession {
    private final int fd;
    private final String ip;
    private final int port;
    private DatagramSocket socket;

    public TouchUploadSession(int fd, String ip, int port) {
        this.fd = fd;
        this.ip = ip;
        this.port = port;
    }

    /**
     * The round trip in ms; -1 when no answer came within timeoutMs, -2 on an I/O error.
     */
    public int sendPacket(int timeoutMs, String data) {
        try {
            if (socket == null) {
                socket = new DatagramSocket();
            }
            byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
            socket.setSoTimeout(timeoutMs);
            long start = System.currentTimeMillis();
            socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName(ip), port));
            byte[] buf = new byte[2048];
            socket.receive(new DatagramPacket(buf, buf.length));
            return (int) (System.currentTimeMillis() - start);
        } catch (SocketTimeoutException e) {
            return -1;
        } catch (IOException e) {
            Logger.warn("TouchUploadSession send failed:" + e);
            return -2;
        }
    }

    public void close() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
        MnaJniWrapper.closeFd(fd);
    }
}
