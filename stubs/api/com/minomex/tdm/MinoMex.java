// Stand-in for the TDM SDK's entry point: it holds no device-info source, so every lookup answers
// "no value" (status -1, value null), never null itself. Nothing is uploaded: each reported event is
// printed as "native MinoMex.reportEvent SRC_ID NAME PARAMS" and kept in `names` and `events`.
package com.minomex.tdm;

import com.minomex.tdm.device.DeviceInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MinoMex {
    private static final MinoMex INSTANCE = new MinoMex();
    /** The reported event names and their parameters, oldest first. */
    public static final List<String> names = new CopyOnWriteArrayList<>();
    public static final List<Map<String, String>> events = new CopyOnWriteArrayList<>();

    public static MinoMex getInstance() {
        return INSTANCE;
    }

    public DeviceInfo getStringDeviceInfo(String name) {
        return new DeviceInfo(-1, null);
    }

    public DeviceInfo getLongDeviceInfo(String name) {
        return new DeviceInfo(-1, null);
    }

    public void reportEvent(int srcId, String name, Map<String, String> params) {
        names.add(name);
        events.add(params);
        System.out.println("native MinoMex.reportEvent " + srcId + " " + name + " " + params);
    }
}
