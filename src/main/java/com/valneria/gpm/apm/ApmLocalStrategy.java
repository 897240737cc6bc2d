package com.valneria.gpm.apm;

import java.util.HashMap;
import java.util.Map;

/** Switches the game sets locally; kMain off stops every APM report. */
public class ApmLocalStrategy {
    public enum StrategyType { kMain }

    private static final ApmLocalStrategy INSTANCE = new ApmLocalStrategy();
    private final Map<Integer, Boolean> mStrategies = new HashMap<>();

    public static ApmLocalStrategy getInstance() {
        return INSTANCE;
    }

    public synchronized void SetLocalStrategy(int type, boolean on) {
        mStrategies.put(type, on);
    }

    public synchronized boolean IsValneRiaEnable() {
        Boolean on = mStrategies.get(StrategyType.kMain.ordinal());
        return on == null || on;
    }
}
