package com.melvatia.sdk;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.melvatia.sdk.base.utils.NetworkChangeReceiver;

/**
 * What the engine hands the SDK at start: the application context and the observers of the
 * results it asks for.
 */
public class AppContext {
    private static Context context;
    private static volatile long initTime = 0L;
    private static volatile boolean initialized = false;
    private static Context receiverContext;

    private static PingObserver pingObserver;
    private static IpGroupDelaysObserver ipGroupDelaysObserver;
    private static IpGroupDelaysObserver ipGroupDelaysTcpObserver;
    private static IpGroupDelaysObserver ipGroupDelaysWithBindingObserver;

    public static synchronized void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        initTime = System.currentTimeMillis();
        DeviceInfo2.sdkLevel = context.getApplicationInfo().targetSdkVersion;
        if (receiverContext != context) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(NetworkChangeReceiver.getInstance(), filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(NetworkChangeReceiver.getInstance(), filter);
            }
            receiverContext = context;
        }
        initialized = true;
    }

    public static Context getContext() {
        return context;
    }

    public static long getInitTime() {
        return initTime;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * No tip can be shown without an analytics SDK's console: the tip goes to the log.
     */
    public static void showTip(String tip) {
        Logger.warn(tip);
    }

    public static PingObserver getPingObserver() {
        return pingObserver;
    }

    public static void setPingObserver(PingObserver observer) {
        pingObserver = observer;
    }

    public static IpGroupDelaysObserver getIpGroupDelaysObserver() {
        return ipGroupDelaysObserver;
    }

    public static void setIpGroupDelaysObserver(IpGroupDelaysObserver observer) {
        ipGroupDelaysObserver = observer;
    }

    public static IpGroupDelaysObserver getIpGroupDelaysTcpObserver() {
        return ipGroupDelaysTcpObserver;
    }

    public static void setIpGroupDelaysTcpObserver(IpGroupDelaysObserver observer) {
        ipGroupDelaysTcpObserver = observer;
    }

    public static IpGroupDelaysObserver getIpGroupDelaysWithBindingObserver() {
        return ipGroupDelaysWithBindingObserver;
    }

    public static void setIpGroupDelaysWithBindingObserver(IpGroupDelaysObserver observer) {
        ipGroupDelaysWithBindingObserver = observer;
    }
}
