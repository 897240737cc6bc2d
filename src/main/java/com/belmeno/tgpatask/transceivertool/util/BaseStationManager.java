/*
 * Singleton that checks for an app context and for the station flag in TransceiverManager's
 * control config, logging an error when a check fails. It also builds a PhoneStateListener that
 * turns signal-strength callbacks into one dBm value, stored in the singleton's globalDbm field.
 */
package com.belmeno.tgpatask.transceivertool.util;

import android.os.Build;
import android.telephony.CellSignalStrength;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.constant.ConfigConsts;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseStationManager {

    private static final String TAG = ConfigConsts.LOG_TAG;
    /**
     * Last accepted signal level in dBm. It stays at -100 until a callback writes a value.
     */
    private int globalDbm = -100;
    private PhoneStateListener listener = null;

    private BaseStationManager() {

    }

    public static BaseStationManager getInstance() {
        return BaseStationManager.BaseStationManagerInstance.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is created when this class is first initialized, on the first
     * getInstance call, and JVM class-init locking makes that happen once across threads.
     */
    static class BaseStationManagerInstance {
        private static final BaseStationManager INSTANCE = new BaseStationManager();

        private BaseStationManagerInstance() {
        }
    }

    public void register() {
        // 检查是否有有效context
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e(TAG, "还未进行有效初始化");
            return;
        }
        // 检查对应接口是否有效
        if (!TransceiverManager.getInstance().getControlConfig().getStationAvailable()) {
            // Unlike the missing-context case, a disabled station flag only logs and does not
            // return early.
            LogUtil.e(TAG, "Station func has been closed");
        }
    }

    /**
     * Each call returns a new listener, whose callback writes to the singleton's globalDbm rather
     * than to its own state.
     */
    private PhoneStateListener getPhoneStateListener() {
        return new PhoneStateListener() {

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                super.onSignalStrengthsChanged(signalStrength);
                try {
                    List<CellSignalStrength> cellSignalStrengthList = null;
                    // getCellSignalStrengths exists from API 29. Below that the list stays null
                    // and the GSM branch is used.
                    if (Build.VERSION.SDK_INT >= 29) {
                        cellSignalStrengthList = signalStrength.getCellSignalStrengths();
                    }
                    if (cellSignalStrengthList != null) {
                        for (CellSignalStrength cellSignalStrength : cellSignalStrengthList) {
                            // Entries outside -100..0 dBm are skipped, and among the accepted ones
                            // the last in the list wins: [-120, -85, -95] leaves -95.
                            if (cellSignalStrength.getDbm() < -100 || cellSignalStrength.getDbm() > 0) {
                                continue;
                            }
                            getInstance().globalDbm = cellSignalStrength.getDbm();
                        }
                    } else {
                        int dbm = signalStrength.getGsmSignalStrength(); //gsm

                        if (dbm >= 0) {
                            // Converts the GSM ASU reading to dBm, so ASU 20 gives 20*2-113 = -73.
                            // A negative reading keeps the previous value.
                            getInstance().globalDbm = (dbm * 2) - 113;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public Map<String, String> getBaseStation() {
        TransceiverManager.getInstance().getAppContext();
        HashMap<String, String> infoMap = new HashMap<String, String>();
        // 检查对应接口是否有效
        if (!TransceiverManager.getInstance().getControlConfig().getStationAvailable()) {
            // Logs when station access is disabled but still returns the newly created map.
            LogUtil.e(ConfigConsts.LOG_TAG, "station func has been closed");
        }
        return infoMap;
    }

    public void unregister() {
    }

}
