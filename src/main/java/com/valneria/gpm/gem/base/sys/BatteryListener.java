package com.valneria.gpm.gem.base.sys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.valneria.gpm.utils.GPMLogger;

/** Keeps the last battery level and status from the system's battery broadcasts. */
public class BatteryListener {
    private static volatile int sLevel = -1;
    private static volatile int sStatus = -1;
    private static Context sContext = null;

    private static final BroadcastReceiver RECEIVER = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update(intent);
        }
    };

    private static void update(Intent intent) {
        if (intent != null) {
            sLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            sStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        }
    }

    public static synchronized void startBatteryListener(Context context) {
        if (sContext == null) {
            sContext = context.getApplicationContext();
            update(sContext.registerReceiver(RECEIVER, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
        }
    }

    public static synchronized void stopBatteryListener() {
        if (sContext != null) {
            try {
                sContext.unregisterReceiver(RECEIVER);
            } catch (Exception e) {
                GPMLogger.w("unregister battery listener: " + e.getMessage());
            }
            sContext = null;
        }
    }

    public static int getBatteryListenerLevel() {
        return sLevel;
    }

    public static int getBatteryListenerStatus() {
        return sStatus;
    }
}
