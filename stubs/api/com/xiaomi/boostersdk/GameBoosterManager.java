// Stand-in for the phone maker's game booster SDK: no booster service exists here, so the device is
// reported as not supported and no platform data is shared.
package com.xiaomi.boostersdk;

import android.content.Context;

public class GameBoosterManager {
    public static boolean checkIfSupportGameBooster() {
        return false;
    }

    public static String getPlatformShareGameData(int key, String payload) {
        return null;
    }

    public static void registerSystemCallback(Context context, SystemCallback callback) {
    }

    public static void registerThermalControlListener(Context context, ThermalControlListener listener) {
    }

    public static void updateGameInfo(String json) {
    }
}
