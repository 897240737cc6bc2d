/*
 * Thin wrappers over AudioManager called from Unity: one logs the current audio mode and the
 * activity's volume control stream, and the others set the mode or the volume control stream. Each
 * fetches the audio service from the given activity and returns without action if it is null.
 */
package com.tencent.AndroidRiotVoiceAudio;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

public class AndroidAudioTool
{
        public void PrintAndroidAudioSetting(Activity activity)
        {
                AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                if(null == audioManager)
                {
                        return;
                }
                Log.e("AndroidAudio", "Print Current Audio mode is: " + audioManager.getMode());
                Log.e("AndroidAudio", "Print Current VolumeControlStream is: " + activity.getVolumeControlStream());
        }


        public void SetAndroidAudioMode(Activity activity)
        {
                AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                if(null == audioManager)
                {
                        return;
                }
                Log.e("AndroidAudio", "SetAndroidAudioMode: 0");
                // Always sets the fixed value 0, whereas SetAndroidAudioModeByType takes the value
                // from the caller.
                audioManager.setMode(0);
        }

        public void SetAndroidAudioModeByType(Activity activity, int param)
        {
                AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                if (null == audioManager)
                {
                        return;
                }
                Log.e("AndroidAudio", "SetAndroidAudioMode: " +  param);
                // param goes to setMode unchecked, so the caller must pass one of AudioManager's
                // mode values.
                audioManager.setMode(param);
        }

        public void SetAndroidVolumeStream(Activity activity)
        {
                AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                if(null == audioManager)
                {
                        return;
                }
                Log.e("AndroidAudio","setVolumeControlStream: 3");
                // Routes this activity's hardware volume keys to stream 3; the AudioManager
                // fetched above serves only as a null check.
                activity.setVolumeControlStream(3);
        }
}
