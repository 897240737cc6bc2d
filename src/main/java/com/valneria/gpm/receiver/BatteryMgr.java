package com.valneria.gpm.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.valneria.gpm.apm.ApmInfoMgr;
import com.valneria.gpm.jni.GPMNativeHelper;

public class BatteryMgr {
    public static int getBatteryCurrent(Context context) {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return bm == null ? 0 : bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
    }

    /** Posts the last battery broadcast (sticky); nothing when the system has none. */
    public static void postBatteryInfoManual(Context context) {
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent != null) {
            postBatteryInfo(intent);
        }
    }

    static void postBatteryInfo(Intent intent) {
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        // The technology extra is a string ("Li-ion"), so no number is posted for it.
        GPMNativeHelper.postBatteryInfo(status, intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0),
                intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0), intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0),
                intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0), voltage, temperature, 0);
        ApmInfoMgr.getInstance().setVoltage(voltage);
        ApmInfoMgr.getInstance().setStatus(status);
        ApmInfoMgr.getInstance().setBatteryTemp(temperature);
    }
}
