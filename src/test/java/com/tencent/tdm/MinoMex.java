package com.tencent.tdm;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test-scope analytics SDK (TDM): keeps the events reported to it. */
public class MinoMex {
    private static final MinoMex INSTANCE = new MinoMex();
    public static final List<Map<String, String>> events = new CopyOnWriteArrayList<>();
    public static final List<String> names = new CopyOnWriteArrayList<>();

    public static MinoMex getInstance() {
        return INSTANCE;
    }

    public void reportEvent(int srcId, String name, Map<String, String> params) {
        names.add(name);
        events.add(params);
    }
}
