package com.lanrodex.sdk;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.lanrodex.sdk.jni.VxaRenderRoute;
import com.lanrodex.sdk.jni.androidsdk;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CallsAudioInterruptionListener {
  /**
   * Expected audio state, compared against the actual state on every check. Defaults are mode 0
   * (AudioManager.MODE_NORMAL) and speaker off.
   */
  public static class AudioStatus {
    public volatile int mIntendedAudioMode = 0; // Precondition: audio mode must make sense to both Android and SDK. See the docs on setMode.
    public volatile boolean mIntendedSpeakerphoneState = false;
  }

  /**
   * Handle audio interruption recovery by periodically check if audio
   * changes changed by other apps
   */
  public class CheckAudioAndApplyChangesRunnable implements Runnable {

    /**
     * Runs on the executor thread. Each run starts 2 s after the previous one ends. Recovery is
     * capped at 3 attempts, and the counter is reset only by the conflict-avoidance branch below.
     */
    @Override
    public void run() {
      /*
       *  If Recording conflict avoidance is enabled. Only attempt recovery if we are recording audio and someone else is recording to
       * avoid conflict in recording audio from mic by multiple apps.
       */
      if(androidsdk.vxa_get_mobile_recording_conflicts_avoidance_enabled()) {
        // True only when exactly one active recording configuration exists and the SDK itself is
        // recording.
        boolean mSomeoneElseIsRecordingAudio = ( ( mAudioManager.getActiveRecordingConfigurations().size() == 1 )
          && androidsdk.vxa_is_recording_audio() );

        if(!mSomeoneElseIsRecordingAudio) {
          // reset attempts since no other app is recording
          mAudioInterruptionRecoverAttempts = 0;
          return;
        }
      }
      
      // While the platform reports a call, recovery is skipped so the call's audio mode is left
      // alone.
      if (!isInPhoneCall() && areAudioSettingsChanged()) {
        // After 3 recoveries nothing more is attempted until the counter is reset, which only
        // happens when conflict avoidance is enabled.
        if (mAudioInterruptionRecoverAttempts < 3) {
          // Reset Android's audio mode to the default
          Log.i(TAG, "Recovering from Audio Interruption");
          // The mode is reset to NORMAL first, then the native side is asked to recover.
          mAudioManager.setMode(AudioManager.MODE_NORMAL);

          androidsdk.vxa_recover_from_audio_interruption();
          ++mAudioInterruptionRecoverAttempts;
        }
      }
    }
  }

  private ScheduledExecutorService mHandlePhoneCallAudioInterruptionExecutor = null;
  private AudioManager mAudioManager;
  private BluetoothScoManager mBluetoothScoManager = null;
  /**
   * Number of recoveries since the last reset; run() stops recovering once it reaches 3.
   */
  private int mAudioInterruptionRecoverAttempts = 0;

  private AudioStatus mAudioStatus = new AudioStatus();

  private static final String TAG = "Lanrodex CallsAudioIListnr";

  /**
   * Constructs the Call Audio Interruption
   *
   * @param audioManager Android Audio Manager.
   */
  CallsAudioInterruptionListener(AudioManager audioManager) {
    mAudioManager = audioManager;
  }

  void setBluetoothScoManager(BluetoothScoManager bluetoothScoManager) {
    mBluetoothScoManager = bluetoothScoManager;
  }

  /**
   * Public API. Register to listen to forgein audio interruption. An example
   * of audio interruption include incoming phone call and other forgien audio
   * this app is interested in hearing.
   */
  public void registerAudioInterruptionListener(final Context context) {
    // should use callsActivity handler.
    Handler mainHandler = new Handler(context.getMainLooper());

    // Both register and unregister post to the main looper, so these paths only change the
    // executor field on the main thread.
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        registerAudioInterruptionListenerInternal(context);
      }
    });
  }

  /**
   * Public API. Unegister to listen to forgein audio interruption.
   * An example of audio interruption include incoming phone call and other forgien audio
   * this app is interested in hearing.
   */
  public void unregisterAudioInterruptionListener(final Context context) {
    // should use callsActivity handler.
    Handler mainHandler = new Handler(context.getMainLooper());

    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        unregisterAudioInterruptionListenerInternal();
      }
      });
  }

  private void registerAudioInterruptionListenerInternal(final Context context) {
    if (context == null) {
      Log.e(TAG, "Context is not initialized (Context is null)");
      return;
    }

    if (mAudioManager == null) {
      Log.e(TAG, "Audio manager is not initialized (Audio Manager is null)");
      return;
    }

    // Allocate timer to check audio settings if they are degraded and attempt recover.
    if (mHandlePhoneCallAudioInterruptionExecutor == null) {
      mHandlePhoneCallAudioInterruptionExecutor = Executors.newSingleThreadScheduledExecutor();

      try {
        // Check audio and attempt to recover settings every 2 seconds.
        CheckAudioAndApplyChangesRunnable checkAudioAndApplyChangesRunnable = new CheckAudioAndApplyChangesRunnable();
        // With a fixed delay, the gap is measured from the end of each check, so checks never
        // overlap.
        mHandlePhoneCallAudioInterruptionExecutor.scheduleWithFixedDelay(checkAudioAndApplyChangesRunnable, 2, 2, TimeUnit.SECONDS);
      } catch (RejectedExecutionException e) {
        // Cleared so that a later registration can try again.
        mHandlePhoneCallAudioInterruptionExecutor = null;
        Log.e(TAG, "Unable to schedule a task to handle audio interruption recovery.", e);
      }
    }
  }

  private void unregisterAudioInterruptionListenerInternal() {
    if(mHandlePhoneCallAudioInterruptionExecutor == null) {
      return;
    }

    // Interrupts a check that is running and drops pending ones. Nulling the field lets the next
    // registration create a new executor.
    mHandlePhoneCallAudioInterruptionExecutor.shutdownNow();
    mHandlePhoneCallAudioInterruptionExecutor = null;
  }

  //
  // Check if there is a phone call in progress
  //
  private boolean isInPhoneCall() {
    boolean isPhoneCall = false;

    // Get Android Audio mode.
    final int androidAudioMode = mAudioManager.getMode();

    // Android audio mode can be set to any of these, all indicate phone call state.
    if ((androidAudioMode == AudioManager.MODE_IN_CALL) || (androidAudioMode == AudioManager.MODE_RINGTONE) || (androidAudioMode == AudioManager.MODE_CALL_SCREENING)) {
      isPhoneCall = true;
    }

    return isPhoneCall;
  }

  private boolean areAudioSettingsChanged() {
    boolean audioSettingsChanged = false;

    VxaRenderRoute currentRenderRoute = androidsdk.vxa_get_current_render_route();
    boolean isBluetoothScoOn = false;
    int androidAudioMode = mAudioManager.getMode();

    boolean isSpeaker = false;
    AudioDeviceInfo communicationDevice = ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S ) ? mAudioManager.getCommunicationDevice() : null;

    // On Android 12+ use getCommunicationDevice
    if( ( android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S )  //
      && mAudioManager.isSpeakerphoneOn())
    {
      isSpeaker = true;
    }
    else if( ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S ) // (AudioManager.getCommunicationDevice introduced in API Level 31)
      && (communicationDevice != null) && (communicationDevice.getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) ) {
      isSpeaker = true;
    }


    // Before API 31 the SCO state comes from the BluetoothScoManager; a null manager counts as not
    // connected.
    if( ( android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S ) // android 12+ doesn't require BT SCO
        && (mBluetoothScoManager != null)
        && mBluetoothScoManager.isBluetoothSCOAudioConnected() )
    {
      isBluetoothScoOn = true;
    }
    else if((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S ) // android 12+ use getCommunicationDevice instead
        && (communicationDevice != null) && (communicationDevice.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) )
    {
      isBluetoothScoOn = true;
    }

    // A mismatch in mode or speaker state counts as a change. SCO is checked only when both match,
    // and only if the native route is BluetoothSCO.
    if ((mAudioStatus.mIntendedAudioMode != androidAudioMode) || (isSpeaker != mAudioStatus.mIntendedSpeakerphoneState)) {
      audioSettingsChanged = true;
    }
    else if((currentRenderRoute == VxaRenderRoute.BluetoothSCO) && !isBluetoothScoOn) {
      audioSettingsChanged = true;
    }

    return audioSettingsChanged;
  }

  public void setIntendedAudioMode(int audioMode) {
    mAudioStatus.mIntendedAudioMode = audioMode;
  }

  public void setIntendedSpeakerphoneState(boolean speakerPhone) {
    mAudioStatus.mIntendedSpeakerphoneState = speakerPhone;
  }
}
