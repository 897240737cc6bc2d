package com.melvatia.sdk;

/**
 * The SDK's facade as far as the code in this tree reaches it: the observer of the IP-group delay
 * tests the SDK runs for itself (callFrom 0).
 */
public class MNAManager {
    private static IpGroupDelaysObserver ipGroupDelaysObserver;

    public static IpGroupDelaysObserver GetIpGroupDelaysObserver() {
        return ipGroupDelaysObserver;
    }

    public static void SetIpGroupDelaysObserver(IpGroupDelaysObserver observer) {
        ipGroupDelaysObserver = observer;
    }
}
