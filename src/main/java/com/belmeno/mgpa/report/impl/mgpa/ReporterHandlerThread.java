package com.belmeno.mgpa.report.impl.mgpa;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The reporter's scheduler: one background thread that runs report tasks, now or after a delay.
 */
public class ReporterHandlerThread extends HandlerThread {
    private static volatile ReporterHandlerThread sDefault;
    private final Handler handler;

    private ReporterHandlerThread() {
        super("MGPA_Reporter");
        start();
        handler = new Handler(getLooper());
    }

    public static ReporterHandlerThread getDefault() {
        if (sDefault == null) {
            synchronized (ReporterHandlerThread.class) {
                if (sDefault == null) {
                    sDefault = new ReporterHandlerThread();
                }
            }
        }
        return sDefault;
    }

    public void runInScheduler(Runnable task) {
        handler.post(task);
    }

    public void runInSchedulerDelay(Runnable task, long delayMs) {
        handler.postDelayed(task, delayMs);
    }
}
