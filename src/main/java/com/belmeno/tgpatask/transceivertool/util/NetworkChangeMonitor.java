package com.belmeno.tgpatask.transceivertool.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Records each change of the default network as (time, NetUtil.getNetworkState) while registered.
 */
public class NetworkChangeMonitor {
    private static final NetworkChangeMonitor instance = new NetworkChangeMonitor();
    private final ArrayList<Long> changeTimes = new ArrayList<>();
    private final ArrayList<String> changeTypes = new ArrayList<>();
    private ConnectivityManager.NetworkCallback callback = null;

    public static NetworkChangeMonitor getInstance() {
        return instance;
    }

    public synchronized void register() {
        Context context = TransceiverManager.getInstance().getAppContext();
        if (callback != null || context == null) {
            return;
        }
        callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                record();
            }

            @Override
            public void onLost(Network network) {
                record();
            }
        };
        try {
            ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).registerDefaultNetworkCallback(callback);
        } catch (Exception e) {
            callback = null;
            LogUtil.e(ConfigConsts.LOG_TAG, "[NetworkChangeMonitor.register] " + e.toString());
        }
    }

    public synchronized void unregister() {
        Context context = TransceiverManager.getInstance().getAppContext();
        if (callback == null || context == null) {
            return;
        }
        try {
            ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(callback);
        } catch (Exception e) {
            LogUtil.e(ConfigConsts.LOG_TAG, "[NetworkChangeMonitor.unregister] " + e.toString());
        }
        callback = null;
    }

    private synchronized void record() {
        changeTimes.add(System.currentTimeMillis());
        changeTypes.add(NetUtil.getNetworkState(TransceiverManager.getInstance().getAppContext()));
    }

    /** The changes between fromMs and toMs as "time:type;...", or null when there were none. */
    public synchronized String getNetworkChangeInfo(long fromMs, long toMs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < changeTimes.size(); i++) {
            long time = changeTimes.get(i);
            if (time >= fromMs && time <= toMs) {
                sb.append(String.format(Locale.ENGLISH, "%d:%s;", time, changeTypes.get(i)));
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }
}
