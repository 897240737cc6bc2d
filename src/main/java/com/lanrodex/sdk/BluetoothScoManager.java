package com.lanrodex.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

/**
 * Starts and stops Bluetooth SCO (the headset's call audio link) below API 31, and follows whether
 * its audio is connected.
 */
public class BluetoothScoManager {

    public enum State { STOPPED, STARTED, FAILED }

    private static final String TAG = "Lanrodex BluetoothScoMgr";

    private final AudioManager mAudioManager;
    private volatile boolean mIsScoAudioConnected = false;

    private final BroadcastReceiver mScoStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR);
            mIsScoAudioConnected = (state == AudioManager.SCO_AUDIO_STATE_CONNECTED);
        }
    };

    BluetoothScoManager(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        context.registerReceiver(mScoStateReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
    }

    State startBluetoothSco() {
        if (!mAudioManager.isBluetoothScoAvailableOffCall()) {
            return State.FAILED;
        }
        try {
            mAudioManager.startBluetoothSco();
            return State.STARTED;
        } catch (RuntimeException e) {
            Log.e(TAG, "Unable to start Bluetooth SCO", e);
            return State.FAILED;
        }
    }

    void stopBluetoothSco() {
        mAudioManager.stopBluetoothSco();
    }

    boolean isBluetoothSCOAudioConnected() {
        return mIsScoAudioConnected;
    }
}
