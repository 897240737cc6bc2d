package com.valneria.gpm.gem.base.utils;

import java.util.concurrent.atomic.AtomicInteger;

/** A float that is read and swapped atomically (its bits kept in an AtomicInteger). */
public class AtomicFloat {
    private final AtomicInteger mBits;

    public AtomicFloat(float value) {
        mBits = new AtomicInteger(Float.floatToIntBits(value));
    }

    public float get() {
        return Float.intBitsToFloat(mBits.get());
    }

    public boolean compareAndSet(float expect, float update) {
        return mBits.compareAndSet(Float.floatToIntBits(expect), Float.floatToIntBits(update));
    }
}
