/*
 * Static entry point the game calls to set up, drive and query screen recording. initScreenRecord
 * must come first: it picks the recorder implementation, registers lifecycle callbacks for the
 * game activity and clears any listener. setScreenRecordListener must follow, since it installs
 * its wrapper into that recorder. Recorder results pass through the wrapper, which updates
 * RecorderTypeMgr and rewrites finished-recording info before handing them to the caller's
 * listener, native code or UnitySendMessage. Many other methods store settings under UserSettings
 * keys or delegate directly to the chosen recorder.
 */
package com.tencent.pandora.srp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.tencent.pandora.nsr.IRecorderProtocol;
import com.tencent.pandora.nsr.ScreenRecordMgr;
import com.tencent.pandora.srp.cache.DefaultSettings;
import com.tencent.pandora.srp.cache.UserSettings;
import com.tencent.pandora.srp.media.record.ScreenRecordManager;
import com.tencent.pandora.srp.sdk.VideoCutAudioInfo;
import com.tencent.pandora.srp.ui.SrpUIController;
import com.tencent.pandora.srp.util.GalleryUtils;
import com.tencent.pandora.srp.util.PermissionUtil;
import com.tencent.pandora.srp.util.SRCommon;
import com.tencent.pandora.srp.util.Utility;
import com.tencent.pandora.srp.util.log.LogUtil;

import java.lang.reflect.Method;

import org.json.JSONObject;

public final class ScreenRecordAssistant {
    private static final String TAG = "PSR ScreenRecordAssistant";

    private static final String UNITY_MESSAGE_RECEIVER = "SRMessageReceiver";
    private static final String UNITY_MESSAGE_RECEIVER_METHOD = "onRecordResult";
    /**
     * Passing -1 as the bound pointer selects delivery through UnitySendMessage instead of native
     * code.
     */
    private static final long   INVALID_FUNCTION_POINTER = - 1;
    private static final String ANDROID_PERMISSION_PREFIX = "android.permission.";

    /**
     * Holds the wrapping listener, which is also called directly by the lifecycle callbacks and
     * the permission and album methods.
     */
    private static OnRecordListener mSRListener = null;
    private static Activity mMainActivity = null;
    /**
     * Chosen in initScreenRecord; the delegating methods dereference it without a null check.
     */
    private static IRecorderProtocol mScreenRecordMgr = null;
    private static Application.ActivityLifecycleCallbacks mLifecycleCallbacks = null;

    static native void nativeOnRecordResult(int recordType, int errorCode, String extraInfo, long pFunc);

    /**
     * Set true by an OK activity result and cleared when the game activity pauses.
     */
    private static boolean mIsActivityResultReady = false;
    /**
     * Forward the game activity's onActivityResult here. mScreenRecordMgr is null until
     * initScreenRecord runs.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
        mIsActivityResultReady = (Activity.RESULT_OK == resultCode);

        mScreenRecordMgr.handleActivityResult(requestCode, resultCode, intent);
    }


    public static void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        PermissionUtil.dispatchPermissionResult(requestCode, permissions, grantResults);
    }

    private static boolean mIsReadyStartRecorder = false;

    public static void initScreenRecord(Activity act) {
        if (act == null) {
            throw new NullPointerException("gameActivity must not be NULL");
        }

        // Clearing the listener means lifecycle events are dropped until setScreenRecordListener
        // is called again after this init.
        mSRListener = null;
        mMainActivity = act;
        SRCommon.setGameActivity(act);

        // The ScreenRecordMgr recorder is chosen only if enableHighPerformance(true) was stored
        // before this call and the SDK level is above 26. Otherwise ScreenRecordManager is used.
        if (UserSettings.getBoolean(100021, false) &&
                                                    (android.os.Build.VERSION.SDK_INT > 26)) {
            mScreenRecordMgr = new ScreenRecordMgr(act);
        } else {
            mScreenRecordMgr = new ScreenRecordManager(act);
        }

        final Activity gameActivity = act;
        // Lifecycle changes of the game activity are reported as EVENT_ID_LIFECYCLE, with the
        // mapped ID in the errorCode slot: started 1, resumed 2, paused 3, stopped 4. The
        // callback's name is passed as extraInfo.
        Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                handleCallback(activity, OnRecordListener.EVENT_ID_START_RECORD, "onActivityStarted");
            }

            @Override
            public void onActivityResumed(Activity activity) {
                handleCallback(activity, OnRecordListener.EVENT_ID_END_RECORD, "onActivityResumed");
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Only a pause of the game activity itself clears the activity-result flag.
                if (handleCallback(activity, OnRecordListener.EVENT_ID_GENERATE_VIDEO, "onActivityPaused")) {
                    mIsActivityResultReady = false;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                handleCallback(activity, OnRecordListener.EVENT_ID_SHOW_DIALOG, "onActivityStopped");
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

            // Returns true for the game activity even when no listener is set, so the flag above
            // is still cleared.
            private boolean handleCallback(Activity callbackActivity, int eventID, String of) {
                if (callbackActivity == gameActivity) {
                    if (mSRListener != null) {
                        mSRListener.onRecordResult(OnRecordListener.EVENT_ID_LIFECYCLE, eventID, of);
                    }

                    return true;
                }

                return false;
            }
        };
        // A repeated init unregisters the previous callbacks, so events are not reported twice.
        if (mLifecycleCallbacks != null) {
            gameActivity.getApplication().unregisterActivityLifecycleCallbacks(mLifecycleCallbacks);
        }
        mLifecycleCallbacks = callbacks;
        gameActivity.getApplication().registerActivityLifecycleCallbacks(callbacks);

        // The UI controller drives the same recorder instance.
        SrpUIController.getInstance().SetRecordManager(mScreenRecordMgr);
    }

    /**
     * With -1, the result is sent as JSON {eventID, errorCode, extraInfo} to object
     * SRMessageReceiver, method onRecordResult, through UnityPlayer.UnitySendMessage. Any other
     * value is treated as a native function pointer and passed to nativeOnRecordResult.
     */
    public static void setScreenRecordListener(final long bindFunctionPointer) {
        setScreenRecordListener(new OnRecordListener() {
            public void onRecordResult(int eventID, int errorCode, String extraInfo) {
                try {
                    if (bindFunctionPointer == INVALID_FUNCTION_POINTER) {
                        // The class is looked up by name at run time. If it is absent, the catch
                        // below calls native code with the same pointer, even when that pointer is
                        // -1.
                        Class unityClass = Class.forName("com.unity3d.player.UnityPlayer");
                        Method method = unityClass.getMethod("UnitySendMessage",
                                                                 new Class[] { String.class,
                                                                               String.class,
                                                                               String.class});

                        JSONObject jObject = new JSONObject();
                        jObject.put("eventID", eventID);
                        jObject.put("errorCode", errorCode);
                        jObject.put("extraInfo", extraInfo);

                        method.invoke(null, new Object[] { UNITY_MESSAGE_RECEIVER,
                                                           UNITY_MESSAGE_RECEIVER_METHOD,
                                                           jObject.toString()});
                    } else {
                        nativeOnRecordResult(eventID, errorCode, extraInfo, bindFunctionPointer);
                    }
                } catch (Exception e) {
                    // This fallback covers any failure above, including one from the native call
                    // itself; a second failure is only logged.
                    try {
                        nativeOnRecordResult(eventID, errorCode, extraInfo, bindFunctionPointer);
                    } catch (Exception e1) {
                        LogUtil.e(TAG, e1.getMessage());
                    }
                }
            }

        });
    }

    /**
     * Wraps the listener and installs the wrapper into the recorder. This must follow
     * initScreenRecord, which sets mScreenRecordMgr and also clears mSRListener.
     */
    public static void setScreenRecordListener(OnRecordListener listener) {
        final OnRecordListener rawListener = listener;
        mSRListener =  new OnRecordListener() {
            public void onRecordResult(int eventID, int errorCode, String extraInfo) {
                try {
                    LogUtil.d(TAG, "eventID : " + eventID + ", errorCode : " + errorCode + ", extraInfo : " + extraInfo);

                    // Every event updates the shared status first. IDs other than START_RECORD and
                    // END_RECORD, such as lifecycle events, leave it unchanged.
                    RecorderTypeMgr.updateRecordStatus(eventID, errorCode);
                    // A successful finish carries the {type, dest} JSON built by the recorder. It
                    // is replaced by the JSON of a VideoInfo created for that file, with its type
                    // overridden.
                    if (eventID == OnRecordListener.EVENT_ID_END_RECORD && errorCode == 1000) {
                        JSONObject jObject = new JSONObject(extraInfo);

                        int mType = jObject.getInt("type");
                        String videoPath = jObject.getString("dest");

                        IRecorderProtocol recorderMgr = mScreenRecordMgr;
                        VideoCutAudioInfo videoCutAudioInfo = new VideoCutAudioInfo(videoPath);
                        VideoInfo videoInfo = recorderMgr.createOneVideoInfo(videoCutAudioInfo);

                        videoInfo.type = mType;
                        extraInfo = videoInfo.toJsonObject().toString();
                    } else if (eventID == OnRecordListener.EVENT_ID_START_RECORD && errorCode != 1002) {
                        IRecorderProtocol recorderMgr = mScreenRecordMgr;
                        recorderMgr.stopServiceIfNeed();
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage());
                }

                // Reached on every path, so the caller receives each event. If rewriting failed,
                // extraInfo is passed on unchanged.
                rawListener.onRecordResult(eventID, errorCode, extraInfo);
            }
        };

        IRecorderProtocol recorderMgr = mScreenRecordMgr;
        recorderMgr.setRecordListener(mSRListener);
    }

    /**
     * Stored for the next initScreenRecord; it does not switch a recorder that already exists.
     */
    public static void enableHighPerformance(boolean isEnable) {
        UserSettings.put(100021, isEnable);
    }

    /**
     * Returns 0 below API 23, where runtime permission checks do not apply, and otherwise 0 or
     * -17. typeName is the bare name: for example, "RECORD_AUDIO" is checked as
     * "android.permission.RECORD_AUDIO".
     */
    public static int checkSDKPermission(String typeName) {
        if (android.os.Build.VERSION.SDK_INT < 23) {
           return 0;
        }

        return PermissionUtil.hasPermission(mMainActivity,
               ANDROID_PERMISSION_PREFIX + typeName) ? 0 : -17;
    }

    /**
     * Needs setScreenRecordListener first, since the result goes through mSRListener.
     */
    public static void requestSDKPermission(final int eventID, final String typeName) {
        // The JSON always says isGrant true; the errorCode, 0 or -17, carries the actual result.
        final String warning = "{\"permission\" :\"" + typeName + "\",\"isGrant\":true}";
        if (android.os.Build.VERSION.SDK_INT < 23) {
            mSRListener.onRecordResult(eventID, 0, warning);
            return;
        }

        PermissionUtil.checkSystemPermission(mMainActivity,
                                        new PermissionUtil.OnCheckPermissionListener() {
            public void onResult(String permission, boolean isGrant) {
                mSRListener.onRecordResult(eventID,
                                           isGrant ? 0 : -17,
                                           warning);
            }
        },
        ANDROID_PERMISSION_PREFIX + typeName);
    }

    public static void setAlbumName(String albumName) {
    }

    public static void onRecorderTrigger(boolean isTriggerByBroadcast) {
    }

    public static boolean isRecording() {
        return RecorderTypeMgr.isRecording();
    }

    public static boolean isRecorderDialogShow() {
        return SrpUIController.getInstance().isShowed();
    }

    /**
     * Returns true once the consent flow has started, not when recording runs; the real start is
     * reported later through the listener. It returns false when the status is START or RUNNING.
     */
    public static boolean startRecorder() {
        boolean isToggleOK = RecorderTypeMgr.toggleVideoStart();
        if (isToggleOK) {
            IRecorderProtocol recorderMgr = mScreenRecordMgr;
            // Always requests TYPE_MOMENT (1). With ScreenRecordMgr, that type keeps the finished
            // file at its TMP path, since the rename there needs type 2.
            recorderMgr.prepareRecordEnv(RecorderTypeMgr.TYPE_MOMENT);
            return true;
        }

        return false;
    }

    /**
     * ScreenRecordMgr.startRecord reads this under key 100001 at the next start.
     */
    public static void setVideoQuality(int value) {
        UserSettings.put(100001, value);
    }

    public static void enableInGameAudio(boolean isEnable) {
        UserSettings.put(100008, isEnable);
    }

    public static void enableBgmMix(boolean isEnable) {
        UserSettings.put(100004, isEnable);
    }

    /**
     * toggleVideoEnd always returns true, so the recorder is always told to stop. The status stays
     * IDLE until an END_RECORD event sets it to END.
     */
    public static void stopRecorder() {
        boolean isToggleOK = RecorderTypeMgr.toggleVideoEnd();
        if (isToggleOK) {
            IRecorderProtocol recorderMgr = mScreenRecordMgr;
            recorderMgr.stopRecord();
        }
    }

    public static void generateMomentsVideo(String gameMomentInfoJson) {
        IRecorderProtocol recorderMgr = mScreenRecordMgr;
        recorderMgr.generateMomentVideo(gameMomentInfoJson);
    }

    public static void setCoverSize(int coverWidth, int coverHeight) {
        UserSettings.put(100017, coverHeight);
        UserSettings.put(100016, coverWidth);
    }

    /**
     * Uses the same delegate as getVideoMd5, but with the flag set to true.
     */
    public static void generateVideoCover(final int eventId, final String videoPath) {
        IRecorderProtocol recorderMgr = mScreenRecordMgr;
        recorderMgr.generatePandoraJson(eventId, videoPath, true);
    }

    public static void setWatermark(String mark, float x, float y) {

        UserSettings.put(100018,   mark);
        UserSettings.put(100019,   x);
        UserSettings.put(100020,   y);
    }

    /**
     * Opens the floating dialog only when the status is IDLE or END; it becomes START here.
     */
    public static void showRecorderDialog(float posX, float posY) {
        if (!RecorderTypeMgr.toggleVideoStart()) {
            return;
        }

        if (null == mMainActivity) {
            return;
        }

        SrpUIController.getInstance().showRecordDialog(ScreenRecordAssistant.mMainActivity, true, posX, posY);
    }

    /**
     * The status is reset to IDLE in every case, but the recorder is stopped only if a dialog was
     * actually dismissed.
     */
    public static void closeRecorderDialog() {
        if (!RecorderTypeMgr.toggleVideoEnd()) {
            return;
        }

        if (!SrpUIController.getInstance().dismissRecordDialog()) {
            return;
        }

        IRecorderProtocol recorderMgr = mScreenRecordMgr;
        recorderMgr.stopRecord();
    }

    public static void updateRedDot(boolean inCircle) {
        SrpUIController.getInstance().updateRecordRedDot(inCircle);
    }

    public static void lockRecorderPosition() {
        UserSettings.put(100005, true);
        SrpUIController.getInstance().lockManualRecorderDialog();
    }

    public static void unLockRecorderPosition() {
        UserSettings.put(100005, false);
        SrpUIController.getInstance().unLockManualRecorderDialog();
    }


    public static int getFreeDiskSpace() {
       return (int)Utility.Space.getExternalAvailableSpaceInMB();
    }

    // 删除放到专辑里面的视频接口
    public static void deleteVideoByAlbum(final int eventID, String albumName, String videoUri) {
        // When DefaultSettings' getCompatQT() is false, success (0) is reported at once and
        // nothing is deleted. Otherwise the file is removed by URI, and no result event is sent
        // from here.
        if (!DefaultSettings.getInstance().getCompatQT()) {
            mSRListener.onRecordResult(eventID, 0, "deleteVideoByAlbum");
            return;
        }

        GalleryUtils.deleteVideoWithUri(mMainActivity, videoUri);
    }

    /**
     * The result arrives when the media scan finishes: 0 with the content URI string, or -911 with
     * an empty string when the scan yields no URI.
     */
    public static void moveVideoToAlbum(final int eventID, String albumName, String videoPath) {
        MediaScannerConnection.OnScanCompletedListener listener =
                new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                if (uri != null) {
                    mSRListener.onRecordResult(eventID, 0, uri.toString());
                } else {
                    mSRListener.onRecordResult(eventID, -911, "");
                }
            }

        };

        IRecorderProtocol recorderMgr = mScreenRecordMgr;
        recorderMgr.scanSavedMediaFile(eventID, videoPath, albumName, listener);
    }

    public static void getVideoMd5(int eventId, String videoPath) {
        IRecorderProtocol recorderMgr = mScreenRecordMgr;
        recorderMgr.generatePandoraJson(eventId, videoPath, false);
    }

    public static void getVideoInfo(int eventId, String videoPath) {
        IRecorderProtocol recorderMgr = mScreenRecordMgr;
        recorderMgr.generateVideoInfoJson(eventId, videoPath);
    }

    /**
     * If filling a field fails, the failure is logged and the partly filled object is still
     * returned.
     */
    public static String getDeviceInfo() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("SystemVersion", Build.VERSION.SDK_INT);
            obj.put("DeviceType", Build.MODEL);
            obj.put("Manufacturer", Build.MANUFACTURER);
            obj.put("Brand", Build.BRAND);
            obj.put("SdkVersion", "6.0.12");
        }catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }

        return obj.toString();
    }

    public static void notifySpaceNotEnough() {
        if (mMainActivity == null) {
            LogUtil.e(TAG, "please invoke init first");
            return;
        }

        String tips = mMainActivity.getResources().getString(R.string.psr_space_not_enough_tips);
        SrpUIController.getInstance().updateRecordDialogWarn(tips, 3);
    }

    public static int getFdFromUri(String uriStr) {
        if (mMainActivity == null) {
            LogUtil.e(TAG, "please initial first");
            return -1;
        }

        return GalleryUtils.accessVideoFromUri(mMainActivity, uriStr);
    }

    /**
     * Ignored only while RUNNING, so the orientation cannot change mid-recording; a START status
     * still accepts it.
     */
    public static void setVideoOrientation(int orientation) {
        if (!isRecording()) {
            UserSettings.put(100022, orientation);
        }
    }

    /**
     * Returns before the merge happens, because the work runs on the UI thread. It requires
     * initScreenRecord, since mMainActivity is used without a check.
     */
    public static void videoMerge(final int eventID, final String srcPath, final String videoHeader, final String imgTail) {
        mMainActivity.runOnUiThread(new Runnable() {
            public void run() {
                IRecorderProtocol recorder = mScreenRecordMgr;
                recorder.videoMergeInner(eventID, srcPath, videoHeader, imgTail);
            }
        });
    }
}
