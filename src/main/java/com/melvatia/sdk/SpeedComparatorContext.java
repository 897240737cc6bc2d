/*
 * Wraps a SpeedComparator so that each compared pair is first handed to an optional PairCallback.
 */
package com.melvatia.sdk;

// 用于测速排序时，注入额外的方法用于收集或者其他逻辑
public class SpeedComparatorContext {
    private final PairCallback listener;
    private final SpeedComparator comparator;

    public SpeedComparatorContext(PairCallback listener, SpeedComparator comparator) {
        this.listener = listener;
        this.comparator = comparator;
    }

    public int compare(DelayStatistics s1, DelayStatistics s2) {
        if(listener != null) {
            // The callback runs on every call, so during a sort it may see the same item many
            // times.
            listener.onPair(s1, s2);
        }
        if(comparator != null) {
            return comparator.compare(s1, s2);
        } else {
            Logger.error("SpeedComparatorContext exception: comparator is null");
            // Without a comparator, every pair counts as equal.
            return 0;
        }
    }
}
