// Stand-in for the home-router service the SDK talks to (the router vendor's log gathering and router info).
// No router service is reachable here: gatherLogs prints its call as "native RouterHelper.gatherLogs ..." and
// answers -1; a RouterInfo holds no info.
package com.melvatia.sdk;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RouterHelper {
    /** The printed lines, oldest first. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    public static int gatherLogs(Context context, int code, String action) {
        String line = "native RouterHelper.gatherLogs " + code + " " + action;
        calls.add(line);
        System.out.println(line);
        return -1;
    }

    public static class RouterInfo {
        public int code = -1;

        public String describe() {
            return "";
        }
    }
}
