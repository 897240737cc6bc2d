/*
 * Keeps ApmInfoMgr's cellular signal level current. When the feature flag is on, the constructor
 * registers for signal-strength changes and copies each new level into the ApmInfoMgr singleton,
 * and onDestroy unregisters. The foreground and background callbacks do nothing, so the listener
 * stays registered from construction until onDestroy.
 */
package com.valneria.gpm.apm;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.valneria.gpm.cloudcontrol.APMCCStrategy;
import com.valneria.gpm.utils.GPMLogger;

public class CellularMgr implements ActivityStatusChangedInterface {
    private TelephonyManager mTelephonyManager = null;
    private PhoneStateListener mPhoneStateListener = null;

    @Override
    public void backgroud() {
    }

    @Override
    public void foreground() {
    }

    public CellularMgr(Context context, APMCCStrategy strategy){
        if (strategy.isFeatureEnabled("FEATURE_CELL_SIGNAL")) {
            // A failed registration is only logged, which leaves the stored cell level at whatever
            // it was.
            try {
                mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                mPhoneStateListener = new PhoneStateListener() {
                    @Override
                    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                        super.onSignalStrengthsChanged(signalStrength);
                        // Stores SignalStrength's coarse level, which ApmInfoMgr returns for
                        // NetSignal on a non-Wi-Fi connection.
                        int level = signalStrength.getLevel();
                        GPMLogger.d("Current cellular signal level: " + level);
                        ApmInfoMgr.getInstance().setCellStrength(level);
                    }
                };
                mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            } catch(Exception e) {
                GPMLogger.w("register CellularMgr " + e.getMessage());
            }
        }
    }

    @Override
    public void onDestroy() {
        if(mTelephonyManager != null && mPhoneStateListener != null) {
            // Passing 0 stops all events for this listener. The check skips this when construction
            // did not complete registration or the feature was off.
            mTelephonyManager.listen(mPhoneStateListener, 0);
        }
    }
}
