package com.lanrodex.sdk;

import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.util.Log;

import java.util.List;

/**
 * Logs how many recordings are active whenever that changes.
 */
class VxaAudioRecordingCallback extends AudioManager.AudioRecordingCallback {

    private static final String TAG = "Lanrodex AudioRecordingCb";

    @Override
    public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
        Log.i(TAG, "Active recordings: " + configs.size());
    }
}
