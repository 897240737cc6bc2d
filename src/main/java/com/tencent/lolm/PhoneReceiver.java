/*
 * Relays the phone call state to the Unity scene. On each broadcast it asks TelephonyManager for
 * the current call state and sends "0" for idle, "1" for ringing or "2" for off-hook to
 * OnPhoneCallState on the RootScripts object.
 */
package com.tencent.lolm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class PhoneReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The state is queried rather than read from the intent, so each broadcast reports the
            // state at the moment it arrives.
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int phoneState = telephonyManager.getCallState();
            Log.i("lgame"," phone onReceive: " + phoneState);
            switch (phoneState) {
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.i("lgame", "CALL_STATE_RINGING");
                    UnityPlayer.UnitySendMessage("RootScripts", "OnPhoneCallState", "1");
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.i("lgame", "CALL_STATE_OFFHOOK");
                    UnityPlayer.UnitySendMessage("RootScripts", "OnPhoneCallState", "2");
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    UnityPlayer.UnitySendMessage("RootScripts", "OnPhoneCallState", "0");
                    break;
                default:
                    break;
            }
        }
        catch (Exception e) {
            // Exceptions are only logged, and nothing is sent to Unity for that broadcast.
            Log.i("lgame"," phone onReceive error: " + e.getMessage());
        }
    }
}
