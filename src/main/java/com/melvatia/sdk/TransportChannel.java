package com.melvatia.sdk;

/**
 * Transport contract: connect to a host and port, send string packets with or without a flag,
 * receive, set timeouts and close.
 */
public interface TransportChannel {
    void close();

    void connect(String host, int port);

    int receive(int timeout);

    int sendPacket(int value, String data);

    int sendPacketFlagged(int value, String data, boolean flag);

    void setTimeout(int timeout);
}
