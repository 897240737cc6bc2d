/*
 * Holds process-wide static status shared across the SDK: volatile fields, an atomic counter, and
 * two flags whose setters and getters lock on the class.
 */
package com.melvatia.sdk;

import java.util.concurrent.atomic.AtomicInteger;

public class GlobalState {
    static volatile boolean pending = false;
    static volatile int retryCount = 0;
    /**
     * -100 is the starting value, and reset restores it.
     */
    static volatile int errorCode = -100;

    static final AtomicInteger counter = new AtomicInteger(0);

    public static volatile boolean enabled = true;

    public static volatile boolean switched = false;

    private static volatile boolean flagA = false;
    private static volatile boolean flagB = false;

    static void setFlagB(boolean flagB) {
        synchronized (GlobalState.class) {
            GlobalState.flagB = flagB;
        }
    }

    static void setFlagA(boolean flagA) {
        synchronized (GlobalState.class) {
            GlobalState.flagA = flagA;
        }
    }

    static boolean getFlagA() {
        synchronized (GlobalState.class) {
            return flagA;
        }
    }

    /**
     * Restores the defaults of every field except flagA and flagB, which keep their values. It
     * takes no lock, so its writes do not happen as one atomic step.
     */
    public static void reset() {
        pending = false;
        retryCount = 0;
        enabled = true;
        switched = false;
        errorCode = -100;
        counter.set(0);
    }

    static boolean getFlagB() {
        synchronized (GlobalState.class) {
            return flagB;
        }
    }
}
