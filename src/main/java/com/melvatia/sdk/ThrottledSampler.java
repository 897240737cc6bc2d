/*
 * Keeps up to maxSamples values as strings, spaced at least intervalMillis apart, while the
 * inherited enabled flag is false; disable clears what was kept.
 */
package com.melvatia.sdk;

import java.util.List;
import java.util.Vector;

/**
 * @apidefine: 限频收集器
 */
public class ThrottledSampler extends StateSwitch {

    private int maxSamples;

    private long intervalMillis;

    private long lastSampleTime = 0L;

    private List<String> samples = new Vector<>();

    public ThrottledSampler(int max, int interval) {
        this.maxSamples = max;
        this.intervalMillis = interval;
        this.enabled = false;
    }

    public void sample(long value) {
        try {
            if (!this.enabled && this.samples.size() < this.maxSamples) {
                long currentTimeMillis = System.currentTimeMillis();

                long last = this.lastSampleTime;
                // The first call always records; after that, with a 1000 ms interval, a call 500
                // ms later is dropped and one 1000 ms later is kept.
                if (last == 0 || currentTimeMillis - last >= this.intervalMillis) {
                    this.lastSampleTime = currentTimeMillis;
                    this.samples.add(String.valueOf(value));
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns the live Vector, so callers see later additions and the clear done in disable.
     */
    public List<String> getSamples() {
        return this.samples;
    }

    @Override
    public void disable() {
        try {
            super.disable();
            this.samples.clear();
        } catch (Throwable ignored) {
        }
    }
}
