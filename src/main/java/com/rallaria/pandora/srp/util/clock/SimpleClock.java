package com.rallaria.pandora.srp.util.clock;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Clock that ticks on its own background timer thread, first after delayMs and then every
 * periodMs, until it is cancelled or the listener returns false.
 */
public class SimpleClock implements Clock {
    private final Timer mTimer;
    private volatile boolean mCanceled;

    private SimpleClock() {
        mTimer = new Timer("SimpleClock", true);
    }

    public static SimpleClock set(long periodMs, long delayMs, final OnClockListener listener) {
        final SimpleClock clock = new SimpleClock();
        clock.mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (clock.mCanceled) {
                    return;
                }
                if (!listener.onClockArrived(clock)) {
                    clock.cancel();
                }
            }
        }, delayMs, periodMs);
        return clock;
    }

    public static void cancel(Clock clock) {
        if (clock != null) {
            clock.cancel();
        }
    }

    @Override
    public void cancel() {
        mCanceled = true;
        mTimer.cancel();
    }

    @Override
    public boolean isCanceled() {
        return mCanceled;
    }
}
