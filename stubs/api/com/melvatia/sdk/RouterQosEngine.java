// Stand-in for the home-router QoS service. No router is reachable here: each call prints as
// "native RouterQosEngine.METHOD ARGS" and keeps the line in `calls`; no message or result comes back (null).
package com.melvatia.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RouterQosEngine {
    /** The printed lines, oldest first. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    private static void print(String line) {
        calls.add(line);
        System.out.println(line);
    }

    public static void start(int port, int p1, int p2, int p3, int p4, int p5, int p6, int p7, int p8, int p9, int p10,
                             int p11, int p12, int p13, int p14, int p15, int p16, int p17, int p18, int p19, int p20) {
        print("native RouterQosEngine.start " + port);
    }

    public static RouterMsgWrapper getRouterMessage() {
        return null;
    }

    public static RouterResult startWithIps(List<String> ips) {
        print("native RouterQosEngine.startWithIps " + ips);
        return null;
    }

    public static class RouterResult {
    }
}
