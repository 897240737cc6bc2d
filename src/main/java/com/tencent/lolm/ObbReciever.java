/*
 * Broadcast receiver that, on each broadcast, logs and creates a new OBBActivity registered with
 * the current Unity activity.
 */
package com.tencent.lolm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class ObbReciever extends BroadcastReceiver
{
   @Override
   public void onReceive(Context context, Intent intent) 
   {
      Log.i("lgame", "onReceive");
      OBBActivity.AddToMainActivity(context,intent);
   }
}
