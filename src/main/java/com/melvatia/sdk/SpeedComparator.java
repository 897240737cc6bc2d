package com.melvatia.sdk;

/**
 * Orders two delay statistics: negative for the first, positive for the second.
 */
public interface SpeedComparator {
    int compare(DelayStatistics lhs, DelayStatistics rhs);
}
