/*
 * Starts a fixed 100-millisecond vibration or cancels the running one through the application's
 * vibrator service. Both methods cast their argument to Activity, so any other object fails the
 * cast.
 */
package com.tencent.lgame.androidvibrate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

public class VibrateClass {
    @SuppressLint("WrongConstant")

    public static void HandleVibrate(Object object) {

        ((Vibrator) ((Activity) object).getApplication().getSystemService(Context.VIBRATOR_SERVICE))

                .vibrate(100);

    }

    public static void StopVibrate(Object object) {

        ((Vibrator) ((Activity) object).getApplication().getSystemService(Context.VIBRATOR_SERVICE))
                .cancel();

    }
}
