package com.melvatia.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's background threads: one ordered queue for general and delayed work, one each for ping
 * and speed tests, and the main thread for notifications.
 */
public class AppExecutor {
    private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(daemon("mna-worker"));
    private static final ExecutorService pingExecutor = Executors.newSingleThreadExecutor(daemon("mna-ping"));
    private static final ExecutorService speedExecutor = Executors.newSingleThreadExecutor(daemon("mna-speed"));
    private static final ExecutorService tcpSpeedExecutor = Executors.newSingleThreadExecutor(daemon("mna-tcp-speed"));
    private static Handler mainHandler;

    private static ThreadFactory daemon(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        };
    }

    public static void execute(Runnable task) {
        worker.execute(task);
    }

    public static void executeDelayed(Runnable task, long delayMillis) {
        worker.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }

    public static void runPingTask(Runnable task) {
        pingExecutor.execute(task);
    }

    public static void runSpeedTask(Runnable task) {
        speedExecutor.execute(task);
    }

    public static void runTcpSpeedTask(Runnable task) {
        tcpSpeedExecutor.execute(task);
    }

    public static synchronized void postNotify(Runnable task) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(task);
    }
}
