package com.valneria.gpm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.valneria.gpm.apm.ActivityStatusChangedInterface;
import com.valneria.gpm.utils.GPMLogger;

/** Posts each battery broadcast to the native side while the APM module runs. */
public class ReceiverMgr implements ActivityStatusChangedInterface {
    private Context mContext = null;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                BatteryMgr.postBatteryInfo(intent);
            }
        }
    };

    public void registerStatusReceiver(Context context) {
        mContext = context.getApplicationContext();
        mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void backgroud() {
    }

    @Override
    public void foreground() {
    }

    @Override
    public void onDestroy() {
        if (mContext != null) {
            try {
                mContext.unregisterReceiver(mReceiver);
            } catch (Exception e) {
                GPMLogger.e("unregister error: " + e.getMessage());
            }
            mContext = null;
        }
    }
}
