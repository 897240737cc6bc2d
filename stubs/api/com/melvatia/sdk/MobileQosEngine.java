// Stand-in for the carrier QoS service (mobile-network guarantee for the listed addresses). No carrier
// service is reachable here: each call prints as "native MobileQosEngine.METHOD ARGS" and keeps the line in `calls`.
package com.melvatia.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobileQosEngine {
    /** The printed lines, oldest first. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    private static void print(String line) {
        calls.add(line);
        System.out.println(line);
    }

    public static void start(JumpValuesInfo jumpInfo, List<String> guaranteeIps) {
        print("native MobileQosEngine.start " + jumpInfo.serialize() + " " + guaranteeIps);
    }

    public static void stop() {
        print("native MobileQosEngine.stop");
    }
}
