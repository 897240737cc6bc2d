package com.melvatia.sdk;

/**
 * Measures the delay to a speed-test server through the accelerator's forward and edge paths.
 */
public interface ForwardProbe {
    void resetTarget(String serverIp, int forwardPort);

    void setTos(int tos);

    int probeForward(int tos);

    int probeForwardWithPayload(int tos, String msg);

    int probeEdge(int tos);

    void close();

    String getProxyIp4();
}
