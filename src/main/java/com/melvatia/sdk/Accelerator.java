package com.melvatia.sdk;

/**
 * An accelerator: connects through its proxies and answers for the link it set up.
 */
public interface Accelerator {
    int connectWithFallback(String serverIp, String routerIp, int port);

    int getCurrentStatus();

    InoHandles getConfig();

    NetworkEndpoint getLinkInfo();

    String getIpAddress();

    int getPort();

    ForwardProbe openSession(String serverIp, int clientPort, int serverPort, CloudSdk accessor);

    String getServerName();

    int getCurrentLevel();

    int getCurrentPort();
}
