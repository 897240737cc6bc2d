/*
 * Collects delay samples under the instance lock and reports their count, mean, standard
 * deviation, last value and over-cap tally. Each sample is kept raw in the list, while the running
 * sum adds it clamped to cap. That is why average reads the sum directly and stdDev re-clamps each
 * stored value to match. A cap of zero or less turns off both clamping and over-cap counting.
 */
package com.melvatia.sdk;

import java.util.ArrayList;
import java.util.Vector;

public class DelayStatistics {
    private ArrayList<Integer> delays = new ArrayList<>();
    private int overCapCount = 0;
    private int cap;
    private long sum = 0;

    /**
     * Returns delay unchanged when cap is zero or less or delay is below cap, else cap; e.g. with
     * cap 100, 150 becomes 100.
     */
    private int clampToCap(int delay) {
        return (this.cap <= 0 || delay < this.cap) ? delay : this.cap;
    }

    public DelayStatistics(int cap) {
        this.cap = cap;
    }

    public void addDelay(int delay) {
        synchronized (this) {
            // 检查溢出
            if (Long.MAX_VALUE - sum < delay) {
                throw new ArithmeticException("addDelay Long overflow");
            }
            
            // 处理负数值
            if (delay < 0) {
                // Negative input becomes cap, so with cap 100, addDelay(-5) stores 100 and, since
                // 100 >= cap, also counts as over cap.
                delay = cap;
            }
            
            // 统一添加到列表和总和
            delays.add(delay);
            // The list keeps the raw value but sum gets the clamped one: with cap 100,
            // addDelay(150) stores 150, adds 100 to sum and bumps overCapCount.
            if (cap > 0 && delay >= cap) {
                sum += cap;
                overCapCount++;
            } else {
                sum += delay;
            }
        }
    }

    public double average() {
        synchronized (this) {
            int count = delays.size();
            return count > 0 ? (double) sum / count : 0.0;
        }
    }

    public int size() {
        synchronized (this) {
            return delays.size();
        }
    }

    public int last() {
        synchronized (this) {
            int size = delays.size();
            // -1 signals an empty list.
            return size > 0 ? delays.get(size - 1) : -1;
        }
    }

    public double stdDev() {
        synchronized (this) {
            int size = delays.size();
            double avg = size > 0 ? (double) sum / size : 0.0;
            double varianceSum = 0.0;
            for (int i = size - 1; i >= 0; i--) {
                double diff = clampToCap(delays.get(i).intValue()) - avg;
                varianceSum += diff * diff;
            }
            return Math.sqrt(varianceSum / size);
        }
    }

    public int getOverCapCount() {
        synchronized (this) {
            return this.overCapCount;
        }
    }

    public Vector<Integer> copyDelays() {
        synchronized (this) {
            // The copy is taken under the lock, so later adds do not show up in the returned
            // Vector.
            return new Vector<>(this.delays);
        }
    }

    public void clear() {
        synchronized (this) {
            delays.clear();
            sum = 0;
            overCapCount = 0;
        }
    }

    public String join(String separator) {
        synchronized (this) {
            int size = delays.size();
            // The capacity is only a starting hint; the builder grows as longer numbers or
            // separators are appended.
            StringBuilder sb = new StringBuilder(size * 2);
            for (int i = 0; i < size; i++) {
                sb.append(delays.get(i));
                if (i < size - 1) {
                    sb.append(separator);
                }
            }
            return sb.toString();
        }
    }
}
