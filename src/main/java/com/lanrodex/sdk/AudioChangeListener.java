/*
 * Tracks the Android audio outputs and the communication device and reports them to the native
 * layer through the androidsdk bindings. The one instance, reached through getInstance, is given a
 * Context by setContext, which fetches the AudioManager, checks Bluetooth permission and pushes a
 * speakerphone downmix setting to native code. registerAudioRouteChangeListeners hooks recording
 * and device callbacks, a permission poll and, on API 31+, a communication-device listener; these
 * paths lead into checkAudioRouteAndApplyChanges, which rebuilds the list of render routes and
 * hands it to native code. setCommunicationDevice records an intended device type and may arm a
 * watchdog; the listener and the watchdog compare the live device against that intent, rerun the
 * route check up to three times, then clear the device. setContext must run before most other
 * methods, which use mAudioManager and mContext without null checks.
 */
package com.lanrodex.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioManager.OnCommunicationDeviceChangedListener;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.lanrodex.sdk.jni.SWIGTYPE_p_VxaRenderRoute;
import com.lanrodex.sdk.jni.VxaAudioProcessingMode;
import com.lanrodex.sdk.jni.VxaRenderRoute;
import com.lanrodex.sdk.jni.androidsdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AudioChangeListener {
    
    private static final String TAG                 = "Lanrodex AudioChangeListnr";

    /**
     * Static, and created and cancelled only on API 31+ by the register and unregister methods, so
     * at most one permission poll runs at a time.
     */
    private static Timer mBluetoothPermissionTimer  = null;
    
    private VxaAudioChangeBroadcastReceiver mVxaAudioChangeBroadcastReceiver    = null;
    private VxaAudioDeviceCallback          mVxaAudioDeviceCallback             = null;
    private VxaAudioRecordingCallback       mVxaAudioRecordingCallback          = null;
    private Context                         mContext                            = null;
    private AudioManager                    mAudioManager                       = null;
    private BluetoothScoManager             mBluetoothScoManager                = null;
    
    /**
     * Package-private; updateBluetoothState and registerAudioInterruptionListener pass it the same
     * BluetoothScoManager held here, or null.
     */
    CallsAudioInterruptionListener mCallsAudioInterruptionListener              = null;
    
    /**
     * AudioDeviceInfo type that the last setCommunicationDevice call aimed for; 0 means no
     * matching device was found, which turns off mismatch retries in
     * checkIntendedCommunicationDevice.
     */
    private int                             mIntendedCommunicationDevice        = 0;
    /**
     * Volatile because setCommunicationDevice sets it on the caller's thread while the listener
     * executor or the watchdog thread reads and clears it.
     */
    private volatile boolean                mShouldUpdateCommunicationDevice    = false;
    private ScheduledExecutorService        mHandleOnCommunicationDeviceChangedExecutor     = null;
    private OnCommunicationDeviceChangedListener mOnCommunicationDeviceChangedListener      = null;
    private ScheduledExecutorService        mHandleCommunicationDeviceWatchdogExecutor      = null;
    /**
     * 1 to 3 rerun the route check, 4 clears the communication device, and higher values do
     * nothing until a match or an explicit reset sets it back to 0.
     */
    private int                             mNumberOfCommunicationDeviceRetries             = 0;
    /**
     * Cached result of hasBluetoothPermission; the timer compares it with the live permission to
     * detect a grant or a revoke.
     */
    private boolean                         mIsBTPermissionGranted              = false;

    /**
     * Must be called before registering any listener, since those paths read mAudioManager and
     * mContext.
     */
    void setContext(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mIsBTPermissionGranted = hasBluetoothPermission();
        if (mIsBTPermissionGranted) {
            // Without permission no SCO manager is made here; updateBluetoothState creates one
            // later if permission is granted.
            mBluetoothScoManager = new BluetoothScoManager(mContext);
        }
        applyDownmixForSpeakerphoneConfig();
    }

    /* Determine whether to downmix audio for the speakerphone route for the current device.
       This depends on the app's configuration and the device.
     */
    void applyDownmixForSpeakerphoneConfig() {
        // Substrings of "brand model device" that invert the default when the manifest gives no
        // valid setting. The default is true, so a match turns downmix off for that device.
        String modelsThatDefaultTrue = "oculus,meta,miramar,hollywood,eureka";
        boolean enableDownmixBTSpeakerphone;
        String defaultOn = modelsThatDefaultTrue;

        try {
            enableDownmixBTSpeakerphone = true; // Default
            PackageManager packageManager = mContext.getPackageManager();

            // Use GET_META_DATA flag to retrieve the optional meta-data.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);

            // Retrieve Lanrodex-specific meta-data defined in the app's manifest.
            final Bundle metaData = applicationInfo.metaData;
            if (metaData != null) {
                String downmixMetaData = metaData.getString("com.lanrodex.sdk.downmix_speakerphone_enabled");
                if (downmixMetaData != null) {
                    boolean syntaxError;

                    // Limit 2 keeps the flag apart from the whole exception list, e.g. "True ,
                    // brandx ,modely" becomes ["true", "brandx ,modely"].
                    String[] partitionedSettings = downmixMetaData.toLowerCase().split("\\s*,\\s*", 2);

                    // The split regex only removes spaces next to a comma, so spaces before the
                    // flag, or after it when there is no comma, must be trimmed here.
                    partitionedSettings[0] = partitionedSettings[0].trim();

                    // StringToBool
                    if (partitionedSettings[0].equals("true")) {
                        enableDownmixBTSpeakerphone = true;
                        syntaxError = false;
                    } else {
                        if (partitionedSettings[0].equals("false")) {
                            enableDownmixBTSpeakerphone = false;
                            syntaxError = false;
                        } else {
                            enableDownmixBTSpeakerphone = true;
                            syntaxError = true;
                        }
                    }

                    // A valid flag replaces the built-in list with the manifest's list; a bare
                    // "true" or "false" leaves the list empty, so no device is an exception.
                    if (!syntaxError) {
                        if (partitionedSettings.length > 1) {
                            /* Remove any extra whitespace around the commas of the device list. */
                            defaultOn = partitionedSettings[1].replaceAll("\\s*,\\s*", ",");
                        } else {
                            defaultOn = "";
                        }
                    } else {
                        // On a bad flag the built-in list and the true default stay in force.
                        Log.e(TAG, "'com.lanrodex.sdk.downmix_speakerphone_enabled' meta-data string has syntax errors. See Lanrodex documentation. Examples of valid strings: \"true\" or \"false\" or \"true,brand,brand_two model,model_two\" or \"false,model_three device,device_two\" (where those brands, models, and devices are replaced with values that are retrieved by android.os.Build.* strings). This string is case-insensitive. The list of substrings specifies exceptions to the true/false rule. Substrings are checked if they are found within '\"BRAND MODEL DEVICE\" for the current device.");
                    }
                } else {
                    Log.i(TAG, "No app meta-data was relevant to Lanrodex configurations.");
                }
            } else {
                Log.i(TAG, "Lanrodex did not find any optional meta-data to check for configurations.");
            }
        } catch (NameNotFoundException e) {
            // If the application info can't be read, or anything else throws, the default stays
            // true and defaultOn keeps whatever value it held at that point.
            enableDownmixBTSpeakerphone = true;
            Log.e(TAG, "Lanrodex could not access this application's info through PackageManager to check for relevant meta-data.");
            e.printStackTrace();
        } catch (Exception e) {
            enableDownmixBTSpeakerphone = true;
            Log.e(TAG, "Unexpected exception.");
            e.printStackTrace();
        }

        String[] defaultsOnCommaSeperated = defaultOn.split(",");
        if (defaultsOnCommaSeperated.length > 0) {
            // Trim leading and ending space of the last entry.
            defaultsOnCommaSeperated[defaultsOnCommaSeperated.length - 1] = defaultsOnCommaSeperated[defaultsOnCommaSeperated.length - 1].trim();
        }

        // Entries are already lower case (the manifest string was lowercased), and matching is by
        // substring, so an entry like "brandx model" can match across the spaces joining the three
        // fields.
        String modelSubstring = (android.os.Build.BRAND + " " + android.os.Build.MODEL + " " + android.os.Build.DEVICE).toLowerCase();

        // Find a match with the substring list.
        for (String checkSubstring : defaultsOnCommaSeperated) {
            if (!checkSubstring.equals("")) {
                if (modelSubstring.contains(checkSubstring)) {
                    // The first match inverts the flag and stops the search, so several matches
                    // can't flip it back; e.g. "false,modely" on a device whose model contains
                    // "modely" gives true.
                    enableDownmixBTSpeakerphone = !enableDownmixBTSpeakerphone;
                    break;
                }
            }
        }
        Log.i(TAG, "Setting 'com.lanrodex.sdk.downmix_speakerphone_enabled' to " + enableDownmixBTSpeakerphone + " for this device.");
        androidsdk.vxa_set_downmix_for_speakerphone_enabled(enableDownmixBTSpeakerphone);
    }

    /**
     * Lets the retry cycle in checkIntendedCommunicationDevice start over after it has passed the
     * clear step at count 4.
     */
    void resetNumberOfCommunicationDeviceRetries() {
        mNumberOfCommunicationDeviceRetries = 0;
    }

    /**
     * API 31 (S) and later check BLUETOOTH_CONNECT; older levels check the legacy BLUETOOTH
     * permission.
     */
    private boolean hasBluetoothPermission () {
        String permission = android.Manifest.permission.BLUETOOTH;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            permission = android.Manifest.permission.BLUETOOTH_CONNECT;
        }
        int permissionCheck = mContext.checkCallingOrSelfPermission(permission);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only acts on a change: a grant creates the SCO manager if none exists and a revoke drops it.
     * Either way the interruption listener is handed the same object or null, so both always share
     * one manager.
     */
    private void updateBluetoothState(boolean newIsGranted) {
        if (newIsGranted) {
            if (mBluetoothScoManager == null) {
                mBluetoothScoManager = new BluetoothScoManager(mContext);
                if (mCallsAudioInterruptionListener != null) {
                    mCallsAudioInterruptionListener.setBluetoothScoManager(mBluetoothScoManager);
                }
            }
        } else if (mBluetoothScoManager != null) {
            mBluetoothScoManager = null;
            if (mCallsAudioInterruptionListener != null) {
                mCallsAudioInterruptionListener.setBluetoothScoManager(null);
            }
        }
    }

    public void registerAudioRouteChangeListeners() {
        // mVxaAudioDeviceCallback is set below, so a second call returns here instead of
        // registering duplicate callbacks.
        if (mVxaAudioChangeBroadcastReceiver != null || mVxaAudioDeviceCallback != null) {
            return;
        }
        
        mVxaAudioRecordingCallback = new VxaAudioRecordingCallback();
        mAudioManager.registerAudioRecordingCallback (mVxaAudioRecordingCallback, null);   
        mVxaAudioDeviceCallback = new VxaAudioDeviceCallback(this);
        mAudioManager.registerAudioDeviceCallback(mVxaAudioDeviceCallback, null);
        if (android.os.Build.VERSION.SDK_INT >= 31) {
            if (mBluetoothPermissionTimer == null) {
                mBluetoothPermissionTimer = new Timer(true);
                // Daemon timer thread: first check after 1 s, then every 5 s. Only a change from
                // the cached value triggers a route check, and that check refreshes the cache.
                mBluetoothPermissionTimer.scheduleAtFixedRate(
                    new TimerTask(){
                        @Override
                        public void run() {
                            if (mIsBTPermissionGranted != hasBluetoothPermission()) {
                                // Permission state has changed.
                                checkAudioRouteAndApplyChanges();
                            }
                        }
                    }, 1000, 5000);
            }
        }
        
        // The first route scan runs on its own thread, so the caller does not wait for it; it also
        // resets the retry counter so earlier failures don't stop new retries.
        new Thread(new Runnable() {
            @Override
            public void run() {   
                mNumberOfCommunicationDeviceRetries = 0;
                checkAudioRouteAndApplyChanges();
            }  
        }).start();
        registerOnCommunicationDeviceChangedListener();
    }
    
    public void unregisterAudioRouteChangeListeners() {
        // The same guard as in register, so a call when nothing is registered does nothing.
        if (mVxaAudioChangeBroadcastReceiver != null || mVxaAudioDeviceCallback != null) {
            if (android.os.Build.VERSION.SDK_INT >= 31) {
                if (mBluetoothPermissionTimer != null) {
                    mBluetoothPermissionTimer.cancel();
                    mBluetoothPermissionTimer = null;
                }
            }    
            if (mVxaAudioRecordingCallback != null) {
                mAudioManager.unregisterAudioRecordingCallback (mVxaAudioRecordingCallback);
                mVxaAudioRecordingCallback = null;
            }
            mAudioManager.unregisterAudioDeviceCallback(mVxaAudioDeviceCallback);
            mVxaAudioDeviceCallback = null;
            // Also clears the communication device and cancels any pending watchdog.
            unregisterOnCommunicationDeviceChangedListener();
        }
    }
    
    private void registerOnCommunicationDeviceChangedListener() {
        // Nothing can be registered without an audio manager.
        if (mAudioManager == null) {
            Log.e(TAG, "Audio manager is not initialized (Audio Manager is null)");
            return;
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            // A non-null executor marks the listener as registered, so repeated calls add no
            // second listener.
            if (mHandleOnCommunicationDeviceChangedExecutor == null) {
                // A single thread delivers callbacks one after another, so checks started from the
                // listener never overlap each other.
                mHandleOnCommunicationDeviceChangedExecutor = Executors.newSingleThreadScheduledExecutor();
                try {
                    mOnCommunicationDeviceChangedListener = new OnCommunicationDeviceChangedListener() {
                        @Override
                        public void onCommunicationDeviceChanged(AudioDeviceInfo device) {
                            Log.i(TAG, "AudioManager.onCommunicationDeviceChanged callback, intended communication device type is " + mIntendedCommunicationDevice + ", callback communication device type is " + device.getType());
                            // The watchdog is cancelled when there is no intent, or when a device
                            // other than the intent and other than the earpiece is reported. When
                            // the intended device or the earpiece is reported it keeps running and
                            // re-checks later.
                            if (mIntendedCommunicationDevice == 0 || (mIntendedCommunicationDevice != device.getType() && device.getType() != AudioDeviceInfo.TYPE_BUILTIN_EARPIECE)) {
                                cancelCommunicationDeviceWatchdog();
                            }
                            // callback = true makes an earpiece report not count as a mismatch in
                            // the check.
                            checkIntendedCommunicationDevice(device.getType(), true);
                        }
                    };
                    mAudioManager.addOnCommunicationDeviceChangedListener(mHandleOnCommunicationDeviceChangedExecutor, mOnCommunicationDeviceChangedListener);
                } catch (RejectedExecutionException e) {
                    // Clearing the field lets a later registration try again.
                    mHandleOnCommunicationDeviceChangedExecutor = null;
                    Log.e(TAG, "Unable to schedule a task to handle OnCommunicationDeviceChangedListener.", e);
                }
            }
        } else
        {
            Log.e(TAG, "OnCommunicationDeviceChangedListener is only supported for API level 31 and later.");
        }
    }

    private void unregisterOnCommunicationDeviceChangedListener() {
        // Stop the executor that handles OnCommunicationDeviceChangedListener events and remove the listener from the audioManager.
        if (mHandleOnCommunicationDeviceChangedExecutor != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                // Clears any device chosen by setCommunicationDevice before the listener is
                // removed. shutdownNow then drops callbacks that are still queued.
                mAudioManager.clearCommunicationDevice();
                mAudioManager.removeOnCommunicationDeviceChangedListener(mOnCommunicationDeviceChangedListener);
            }
            mHandleOnCommunicationDeviceChangedExecutor.shutdownNow();
            mOnCommunicationDeviceChangedListener = null;
            mHandleOnCommunicationDeviceChangedExecutor = null;
            // Stops a pending 7 s check from running once listening has stopped.
            cancelCommunicationDeviceWatchdog();
        }
    }

    public void registerAudioInterruptionListener() {

        // Lifecycle callbacks are turned on even when the listener already exists.
        LanrodexActivityLifecycleCallbacks.getInstance().setEnabled(true);
        if (mCallsAudioInterruptionListener != null) {
            return;
        }

        mCallsAudioInterruptionListener = new CallsAudioInterruptionListener(mAudioManager);
        // Without Bluetooth permission the listener gets no SCO manager; updateBluetoothState
        // hands one over later if permission arrives.
        if (mBluetoothScoManager != null) {
            mCallsAudioInterruptionListener.setBluetoothScoManager(mBluetoothScoManager);
        }
        mCallsAudioInterruptionListener.registerAudioInterruptionListener(mContext);
    }

    public void unregisterAudioInterruptionListener() {
        LanrodexActivityLifecycleCallbacks.getInstance().setEnabled(false);
        if (mCallsAudioInterruptionListener == null) {
            return;
        }
        mCallsAudioInterruptionListener.unregisterAudioInterruptionListener(mContext);

        mCallsAudioInterruptionListener = null;
    }

    /*
        Start bluetooth SCO on API levels below 31.
        Returns true if SCO was started.
     */
    public boolean connectBluetoothSCO() {
        // On API 31 and later this always returns false without touching SCO; true needs a manager
        // that reports STARTED.
        if (android.os.Build.VERSION.SDK_INT < 31)
        {
            if (mBluetoothScoManager != null)
            {
                if (mBluetoothScoManager.startBluetoothSco() == BluetoothScoManager.State.STARTED)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /*
        Stop bluetooth SCO on API levels below 31.
     */
    public void disconnectBluetoothSCO() {
        // Does nothing on API 31+ or without Bluetooth permission, since the manager is then null.
        if (android.os.Build.VERSION.SDK_INT < 31)
        {
            if (mBluetoothScoManager != null)
            {
                mBluetoothScoManager.stopBluetoothSco();
            }
        }
    }

    /*
        Sets the audio mode based on the input parameter.
    */
    public void setAudioManagerMode(VxaAudioProcessingMode mode) {
        int mAudioManagerMode;
        if (VxaAudioProcessingMode.Normal.equals(mode)) {
            mAudioManagerMode =  AudioManager.MODE_NORMAL;
        } else if (VxaAudioProcessingMode.Voice.equals(mode)) {
            mAudioManagerMode =  AudioManager.MODE_IN_COMMUNICATION;
        } else {
            Log.e(TAG, "Unknown VxaAudioProcessingMode enum value.");
            return;
        }
        // The intent goes to the interruption listener before the early return, so it is known
        // even when the mode already matches.
        if (mCallsAudioInterruptionListener != null) {
            mCallsAudioInterruptionListener.setIntendedAudioMode(mAudioManagerMode);
        }
        // Skips setMode when the mode is already correct.
        if (mAudioManager.getMode() == mAudioManagerMode) {
            return;
        }
        mAudioManager.setMode(mAudioManagerMode);
    }

    /*
        Sets whether the speakerphone is enabled or not
     */
    public void setSpeakerphoneEnabled(boolean isEnabled) {
        if (mCallsAudioInterruptionListener != null) {
            boolean intendedSpeakerphoneState;

            // Below API 31 the intent follows isEnabled. On 31+ isEnabled is ignored and the
            // intent is true only when the current communication device is the built-in speaker.
            if ((android.os.Build.VERSION.SDK_INT < 31) && isEnabled){
                intendedSpeakerphoneState = true;
            } else {
                intendedSpeakerphoneState = false;
                AudioDeviceInfo currentCommunicationDevice = (android.os.Build.VERSION.SDK_INT >= 31) ? mAudioManager.getCommunicationDevice() : null;
                if ((currentCommunicationDevice != null) && (currentCommunicationDevice.getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER)) {
                    intendedSpeakerphoneState = true;
                }
            }       
            mCallsAudioInterruptionListener.setIntendedSpeakerphoneState(intendedSpeakerphoneState);
        }

        // On API 31+ the speakerphone flag is never set here; the speaker is chosen through
        // setCommunicationDevice with the Speakerphone route.
        if (android.os.Build.VERSION.SDK_INT < 31) {
            if (mAudioManager.isSpeakerphoneOn() != isEnabled) {
                mAudioManager.setSpeakerphoneOn(isEnabled);
            }
        }
    }

    /**
     * These four routes are dropped from the route scan when Bluetooth permission is missing,
     * except BluetoothA2DP.
     */
    private boolean isRouteBluetooth(VxaRenderRoute route) {
        return (route == VxaRenderRoute.BluetoothA2DP || route == VxaRenderRoute.BluetoothSCO || route == VxaRenderRoute.BLEHeadset || route == VxaRenderRoute.BLEHeadphone);
    }

    private void checkIntendedCommunicationDevice(int communicationDeviceType, boolean callback) {
        Log.i(TAG, "Should update communication device is " + mShouldUpdateCommunicationDevice + ", intended communication device is " + mIntendedCommunicationDevice + ", effective communication device type is " + communicationDeviceType + ", communication device retry number " + mNumberOfCommunicationDeviceRetries);
        // Retries when setCommunicationDevice flagged a pending change, or when an intent exists
        // and differs from the reported type, except for an earpiece that the listener reports.
        // The flag is cleared, so each request forces at most one retry on its own.
        if (mShouldUpdateCommunicationDevice || (mIntendedCommunicationDevice != 0 && mIntendedCommunicationDevice != communicationDeviceType && !(callback == true && communicationDeviceType == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE))) {
            mShouldUpdateCommunicationDevice = false;
            // E.g. the intent is the speaker and a wired headset keeps being reported: calls 1 to
            // 3 rerun the route check, call 4 clears the device, and later calls do nothing.
            if (++mNumberOfCommunicationDeviceRetries <= 3) {
                Log.i(TAG, "Check audio route and apply changes invoked.");
                checkAudioRouteAndApplyChanges();
            } else if (mNumberOfCommunicationDeviceRetries == 4) {
                Log.i(TAG, "Clear communication device.");
                mAudioManager.clearCommunicationDevice();
            }
        } else if (mIntendedCommunicationDevice == communicationDeviceType) {
            // Reaching the intended device resets the counter, so a later drift gets three fresh
            // retries.
            mNumberOfCommunicationDeviceRetries = 0;
        }
    }

    public void cancelCommunicationDeviceWatchdog() {
        if (mHandleCommunicationDeviceWatchdogExecutor != null) {
            Log.i(TAG, "Cancel the communication device watchdog.");
            // shutdownNow cancels the pending 7 s check before it runs.
            mHandleCommunicationDeviceWatchdogExecutor.shutdownNow();
            mHandleCommunicationDeviceWatchdogExecutor = null;
        }
    }

    public boolean setCommunicationDevice(VxaRenderRoute route) {
        // Early return, don't use RouteUnknown
        if (route == VxaRenderRoute.Unknown) {
            return false;
        }
        // Only the newest request is watched; the check from an older call is dropped.
        cancelCommunicationDeviceWatchdog();
        // Routes other than the four in getAudioDeviceInfoType map to 0 (TYPE_UNKNOWN), which
        // matches no available device, so the call returns false and sets the intent to 0.
        int audioDeviceInfoType = getAudioDeviceInfoType(route);
        AudioDeviceInfo currentAudioDevice = mAudioManager.getCommunicationDevice();
        // The pending flag is set whenever the requested type differs from the current device,
        // even if no matching device is found below.
        if (currentAudioDevice == null || audioDeviceInfoType != currentAudioDevice.getType()) {
            mShouldUpdateCommunicationDevice = true;
        }
        List<AudioDeviceInfo> audioDevices = mAudioManager.getAvailableCommunicationDevices();
        AudioDeviceInfo communicationDevice = null;
        // The first available device of the requested type is used.
        for (AudioDeviceInfo audioDevice : audioDevices) {
            if (audioDevice.getType() == audioDeviceInfoType) {
                communicationDevice = audioDevice;
                break;
            }
        }
        boolean wasSetOK = false;
        if (communicationDevice != null) {
            wasSetOK = mAudioManager.setCommunicationDevice(communicationDevice);
            if (!wasSetOK) {
                // On a rejected set the selection is cleared and false is returned, though the
                // intent is still recorded below.
                mAudioManager.clearCommunicationDevice();
                Log.e(TAG, "Unable to set any communication device");
            } else {
                AudioDeviceInfo effectiveDevice = mAudioManager.getCommunicationDevice();
                // The set was accepted but another device is still active. The watchdog checks
                // again after 7 s with callback = false, so an earpiece then counts as a mismatch.
                if ((effectiveDevice == null) || (communicationDevice.getType() != effectiveDevice.getType())) {
                    mHandleCommunicationDeviceWatchdogExecutor = Executors.newSingleThreadScheduledExecutor();
                    try {
                        Runnable runnableCode = new Runnable() {
                            @Override
                            public void run() {
                                AudioDeviceInfo device = mAudioManager.getCommunicationDevice();
                                checkIntendedCommunicationDevice((device != null) ? device.getType() : 0, false);
                            }
                        };
                        mHandleCommunicationDeviceWatchdogExecutor.schedule(runnableCode, 7000, TimeUnit.MILLISECONDS);
                        Log.i(TAG, "Communication device watchdog executor schedule to run in 7s.");
                    } catch (RejectedExecutionException e) {
                        mHandleCommunicationDeviceWatchdogExecutor = null;
                        Log.e(TAG, "Unable to schedule a task to handle communication device changed.", e);
                    }
                }
            }
        }
        // Recorded after the attempt, whether or not the set succeeded, when a matching device
        // exists; otherwise 0.
        mIntendedCommunicationDevice = (communicationDevice != null) ? communicationDevice.getType() : 0;
        Log.i(TAG, "Communication audio device is " + ((communicationDevice == null) ? "null" :"not null") + ", intended communication device type is " + mIntendedCommunicationDevice);
        return wasSetOK;
    }

    public VxaRenderRoute getCommunicationDevice() {
        AudioDeviceInfo currentAudioDevice = mAudioManager.getCommunicationDevice();
        // Types outside getVxaRenderRoute's switch come back as Unknown, as does having no
        // communication device.
        return (currentAudioDevice != null) ? getVxaRenderRoute(currentAudioDevice) : VxaRenderRoute.Unknown;
    }

    public void clearCommunicationDevice() {
        mAudioManager.clearCommunicationDevice();
    }
    
    void checkAudioRouteAndApplyChanges() {
        // Locked because the timer, the start-up thread, the listener executor and the watchdog
        // can all call this.
        synchronized(this)
        {
            VxaRenderRoute activeRoute;
            List<VxaRenderRoute> activeRouteList = new ArrayList<VxaRenderRoute>();

            // Refreshing the permission here also updates the value the timer compares against, so
            // one change triggers one scan.
            mIsBTPermissionGranted = hasBluetoothPermission();
            updateBluetoothState(mIsBTPermissionGranted);
            AudioDeviceInfo[] audioDevices = mAudioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);

            for (AudioDeviceInfo audioDevice : audioDevices) {
                activeRoute = getVxaRenderRoute(audioDevice);
                // Output types with no render route are not reported.
                if (activeRoute == VxaRenderRoute.Unknown) {
                    continue;
                }
                // Don't add Bluetooth devices without permission except for A2DP.
                if (isRouteBluetooth(activeRoute) && !mIsBTPermissionGranted && activeRoute != VxaRenderRoute.BluetoothA2DP) {
                    continue;
                }
                activeRouteList.add(activeRoute);
            }
            // From API 31, each BLE headset among the communication devices is added as
            // BLEHeadset, while the output scan above reports the same type as BLEHeadphone. The
            // list isn't deduplicated, so one device can appear as both.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                audioDevices = new AudioDeviceInfo[] {};
                audioDevices = mAudioManager.getAvailableCommunicationDevices().toArray(audioDevices);
                for (AudioDeviceInfo audioDevice : audioDevices) {
                    if (audioDevice.getType() == AudioDeviceInfo.TYPE_BLE_HEADSET) {
                        activeRouteList.add(VxaRenderRoute.BLEHeadset);
                    }
                }
            }

            // The native array is sized to the list, filled item by item, and then passed along
            // with the same count.
            SWIGTYPE_p_VxaRenderRoute activeRouteArray = androidsdk.new_vxaRenderRouteArray(activeRouteList.size());
            for (int i = 0; i < activeRouteList.size(); i++) {
                androidsdk.vxaRenderRouteArray_setitem(activeRouteArray, i, activeRouteList.get(i));
            }

            androidsdk.vxa_notify_audio_route_changed(activeRouteArray, activeRouteList.size());
        }
    }
    
    private VxaRenderRoute getVxaRenderRoute(AudioDeviceInfo audioDevice) {
        switch (audioDevice.getType()) {
            // The mapping is many-to-one: wired headsets and headphones become Wired, three USB
            // types become USB, and two HDMI types become HDMI.
            case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE: {
                return VxaRenderRoute.Earpiece;
            }

            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER: {
                return VxaRenderRoute.Speakerphone;
            }

            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES: {
                return VxaRenderRoute.Wired;
            }

            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO: {
                return VxaRenderRoute.BluetoothSCO;
            }

            case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
            case AudioDeviceInfo.TYPE_BLE_SPEAKER: {
                return VxaRenderRoute.BluetoothA2DP;
            }
                
            case AudioDeviceInfo.TYPE_USB_DEVICE:
            case AudioDeviceInfo.TYPE_USB_ACCESSORY:
            case AudioDeviceInfo.TYPE_USB_HEADSET:{
                return VxaRenderRoute.USB;
            }
            
            case AudioDeviceInfo.TYPE_HDMI:
            case AudioDeviceInfo.TYPE_HDMI_EARC: {
                return VxaRenderRoute.HDMI;
            }
                
            // Reads a BLE headset as BLEHeadphone, while getAudioDeviceInfoType maps BLEHeadset
            // back to this type, so the two mappings are not inverses.
            case AudioDeviceInfo.TYPE_BLE_HEADSET: {
                return VxaRenderRoute.BLEHeadphone;
            }

            default: {
                // Logged once for each unmapped device on every scan.
                Log.w(TAG, "Unknown AudioDeviceInfo type value: " + audioDevice.getType());
                return VxaRenderRoute.Unknown;
            }
        }  
    }

    private int getAudioDeviceInfoType(VxaRenderRoute route) {
        // Switches on the enum constant's name; only these four routes can become communication
        // devices, and any other route returns 0 (TYPE_UNKNOWN).
        switch (route.toString()) {
            case "BLEHeadset": {
                return AudioDeviceInfo.TYPE_BLE_HEADSET;
            }
            case "BluetoothSCO": {
                return AudioDeviceInfo.TYPE_BLUETOOTH_SCO;
            } 
            case "Earpiece": {
                return AudioDeviceInfo.TYPE_BUILTIN_EARPIECE;
            }
            case "Speakerphone": {
                return AudioDeviceInfo.TYPE_BUILTIN_SPEAKER;
            }
        }  
        return 0;
    }

    public static AudioChangeListener getInstance() {
        // Holder-class idiom: the instance is built on first call, and JVM class initialisation
        // makes that creation thread-safe.
        return AudioChangeListenerHolder.sInstance;
    }


    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private AudioChangeListener() {
    }
    
    
    
    static final class AudioChangeListenerHolder {
        
        private final static AudioChangeListener sInstance = new AudioChangeListener();
        
        private AudioChangeListenerHolder() {}
    }
}
