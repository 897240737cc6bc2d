package com.rallaria.pandora.srp.util.clock;

/**
 * A running periodic timer.
 */
public interface Clock {
    void cancel();

    boolean isCanceled();
}
