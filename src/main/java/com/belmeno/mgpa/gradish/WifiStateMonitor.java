/*
 * Tracks foreground state and Wi-Fi connectivity and turns their changes into RouterCheckScheduler
 * events. Event 4 is sent when Wi-Fi becomes usable while the app is in the foreground, and event
 * 8 when Wi-Fi is lost or disconnected. Foreground and background transitions come from
 * ForegroundCallbacks and are kept in the shared isForeground flag and the background timestamp.
 * Wi-Fi changes arrive either through a ConnectivityManager callback or through the broadcast
 * receiver. On Wi-Fi connection, NetworkAddressUtil's cached addresses are refreshed before event
 * 4 is sent; the return-to-foreground path sends event 4 without refreshing them.
 */
package com.belmeno.mgpa.gradish;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.ForegroundCallbacks;
import com.belmeno.mgpa.toolkit.util.LogUtil;

/**
 * WIFI状态监听类
 */
public abstract class WifiStateMonitor {

    /**
     * Starts as true, so Wi-Fi events arriving before the first background transition are handled
     * as if the app were in the foreground.
     */
    public static boolean isForeground = true;

    /**
     * Stays 0 until the app first goes to the background, so calling getBackgroundDuration before
     * then returns the full milliseconds since the epoch.
     */
    private static long backgroundTimeMillis;

    public static long getBackgroundDuration() {
        return System.currentTimeMillis() - backgroundTimeMillis;
    }

    /**
     * 注册进出前后台回调函数
     */
    public static void registerForegroundListener(Context context) {
        ForegroundCallbacks.get(context).addListener(new ForegroundCallbacks.Listener() {
            @Override
            public void onBecameForeground() {
                isForeground = true;
                // isForeground is set before this early return, so disabling the router check does
                // not stop foreground tracking.
                if (ForegroundState.isRouterCheckDisabled()) {
                    return;
                }
                // This requires a validated network on Wi-Fi transport; an unvalidated Wi-Fi
                // connection sends no event.
                if (NetworkAddressUtil.isWifiTransportAvailable(AppUtil.getAppContext())) {
                    LogUtil.debug("wifi is available, and app is in foreground, start to check router!");
                    RouterCheckScheduler.getInstance().sendEvent(4, "", 0);
                }
            }

            @Override
            public void onBecameBackground() {
                backgroundTimeMillis = System.currentTimeMillis();
                isForeground = false;
            }
        });
    }

    /**
     * 使用ConnectivityManager注册wifi监听
     */
    public static void registerWifiCallback(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

        // The request filters on Wi-Fi transport, so onLost and onAvailable fire only for Wi-Fi
        // networks.
        connectivityManager.registerNetworkCallback(builder.build(), new ConnectivityManager.NetworkCallback() {
            @Override
            public void onLost(Network network) {
                LogUtil.debug("wifi is lost, start to release router resource!");
                RouterCheckScheduler.getInstance().sendEvent(8, "", 0);
            }

            @Override
            public void onAvailable(Network network) {
                // Unlike the broadcast path, addresses are refreshed here only in the foreground
                // case.
                if (isForeground) {
                    LogUtil.debug("wifi is available, and app is in foreground, start to check router!");
                    NetworkAddressUtil.refreshAddresses(AppUtil.getAppContext());
                    RouterCheckScheduler.getInstance().sendEvent(4, "", 0);
                } else {
                    LogUtil.debug("wifi is available, but app is in background, no need to check&connect!");
                }
            }
        });
    }

    /**
     * WIFI连接状态广播接收类
     */
    static class WifiStateReceiver extends BroadcastReceiver {
        private WifiStateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Only the Wi-Fi state-change action is handled. A null action or a missing
                // network-info extra throws, and the outer catch logs it.
                if (intent.getAction().equals("android.net.wifi.STATE_CHANGE")) {
                    NetworkInfo wifiNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                    if (wifiNetworkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                        LogUtil.debug("wifi is disconnected!");
                        RouterCheckScheduler.getInstance().sendEvent(8, "", 0);
                        return;
                    }
                    if (wifiNetworkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                        // Addresses are refreshed even in the background, which keeps the cached
                        // values current even though no check is sent.
                        NetworkAddressUtil.refreshAddresses(AppUtil.getAppContext());

                        if (isForeground) {
                            LogUtil.debug("wifi is available, and app is in foreground, start to check router!");
                            RouterCheckScheduler.getInstance().sendEvent(4, "", 0);
                        } else {
                            LogUtil.debug("wifi is available, but app is in background, no need to check&connect!");
                        }
                        return;
                    }
                    // Intermediate states such as CONNECTING are only logged and produce no event.
                    LogUtil.debug("network state changed, wifi state: %s", wifiNetworkInfo.getState().name());
                }
            } catch (Throwable throwable) {
                LogUtil.error("network state changed, check wifi state exception!");
                throwable.printStackTrace();
            }
        }
    }

}
