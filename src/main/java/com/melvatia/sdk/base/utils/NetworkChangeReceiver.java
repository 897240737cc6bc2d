package com.melvatia.sdk.base.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Keeps the network type, the time of the last change and the cell info seen at that change.
 * AppContext.init registers it.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final NetworkChangeReceiver INSTANCE = new NetworkChangeReceiver();
    private static volatile int cachedNetworkType = -1;
    private static volatile long lastChangeTime = 0L;

    public volatile String cellInfo = "-1_-1_-1_-1";

    public static NetworkChangeReceiver getInstance() {
        return INSTANCE;
    }

    public static int getCachedNetworkType() {
        return cachedNetworkType;
    }

    public static long getLastChangeTime() {
        return lastChangeTime;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        cachedNetworkType = NetworkUtils2.getNetworkType(context);
        lastChangeTime = System.currentTimeMillis();
        cellInfo = CellSignalHelper.getCellInfoStrWithType(context, PermissionUtils.RequestType.REQ_TYPE_ONLY_CHANGE);
    }
}
