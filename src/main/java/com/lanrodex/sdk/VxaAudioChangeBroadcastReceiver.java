package com.lanrodex.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Re-checks the audio routes when an audio change is broadcast.
 */
class VxaAudioChangeBroadcastReceiver extends BroadcastReceiver {

    private final AudioChangeListener mAudioChangeListener;

    VxaAudioChangeBroadcastReceiver(AudioChangeListener audioChangeListener) {
        mAudioChangeListener = audioChangeListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mAudioChangeListener.checkAudioRouteAndApplyChanges();
    }
}
