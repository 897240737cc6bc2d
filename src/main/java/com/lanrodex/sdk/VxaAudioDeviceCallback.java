package com.lanrodex.sdk;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

/**
 * Re-checks the audio routes whenever an audio device is added or removed.
 */
class VxaAudioDeviceCallback extends AudioDeviceCallback {

    private final AudioChangeListener mAudioChangeListener;

    VxaAudioDeviceCallback(AudioChangeListener audioChangeListener) {
        mAudioChangeListener = audioChangeListener;
    }

    @Override
    public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
        mAudioChangeListener.resetNumberOfCommunicationDeviceRetries();
        mAudioChangeListener.checkAudioRouteAndApplyChanges();
    }

    @Override
    public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
        mAudioChangeListener.resetNumberOfCommunicationDeviceRetries();
        mAudioChangeListener.checkAudioRouteAndApplyChanges();
    }
}
