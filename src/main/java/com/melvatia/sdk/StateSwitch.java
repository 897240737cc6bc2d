/*
 * Holds a volatile on/off flag, initially off, so a change made on one thread is seen by other
 * threads.
 */
package com.melvatia.sdk;

public class StateSwitch {
    protected volatile boolean enabled = false;

    StateSwitch() {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void disable() {
        this.enabled = false;
    }
}
