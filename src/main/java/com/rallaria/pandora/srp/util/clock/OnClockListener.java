package com.rallaria.pandora.srp.util.clock;

public interface OnClockListener {
    /**
     * Called on every tick. Returning false stops the clock.
     */
    boolean onClockArrived(Clock clock);
}
