/*
 * Receives Samsung game service callbacks for a SamsungInternationalBridge, passing temperature
 * levels on to the bridge's listener and only logging result callbacks.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;
import com.samsung.android.game.gamelibnew.GameServiceHelper;

import java.util.Locale;

public final class SamsungCallback implements GameServiceHelper.Listener {

    public final SamsungInternationalBridge owner;

    public SamsungCallback(SamsungInternationalBridge owner){
        this.owner = owner;
    }

    /**
     * GameServiceHelper.Listener的回调方法,Game Booster 温度发生变化
     */
    @Override
    public void systemCallBack(int i) {
        // The integer level is sent as its decimal string, so 3 becomes "3", under the temperature
        // key.
        owner.listener.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, String.valueOf(i));
    }

    /**
     * GameServiceHelper.Listener的回调方法
     */
    @Override
    public void resultCallBack(int i, int i1) {
        // Nothing from this callback reaches the listener.
        LogUtil.debug(String.format(Locale.ENGLISH,"samsung callback data id: %d , result: %d",i,i1));
    }
}
