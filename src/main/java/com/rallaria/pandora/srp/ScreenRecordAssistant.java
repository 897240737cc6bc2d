/*
 * Gives a game host a static interface for screen recording, capture settings and the produced
 * video files. initScreenRecord must be called first: it stores the host activity, picks one of
 * two recorder managers and hooks the application's activity lifecycle so that pausing, resuming
 * or stopping the game pauses, resumes or ends recording. Most other methods either write a value
 * into UserSettings or forward to that manager or to SrpUIController, and most return quietly if
 * init has not run. Results from the manager, lifecycle events and the file helpers all go out
 * through the one wrapped listener in mSRListener. That listener must be set after init, because
 * init clears it and the setter needs a manager.
 */
package com.rallaria.pandora.srp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.PointF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.EGL14;
import android.os.Build;
import android.os.Bundle;

import com.rallaria.pandora.nsr.IRecorderProtocol;
import com.rallaria.pandora.nsr.ScreenRecordMgr;
import com.rallaria.pandora.srp.cache.DefaultSettings;
import com.rallaria.pandora.srp.cache.UserSettings;
import com.rallaria.pandora.srp.media.info.VideoQuality;
import com.rallaria.pandora.srp.media.record.MediaEncoder;
import com.rallaria.pandora.srp.media.record.ScreenRecordManager;
import com.rallaria.pandora.srp.sdk.MMCodecSdk;
import com.rallaria.pandora.srp.sdk.VideoCutAudioInfo;
import com.rallaria.pandora.srp.ui.SrpUIController;
import com.rallaria.pandora.srp.util.GalleryUtils;
import com.rallaria.pandora.srp.util.PermissionUtil;
import com.rallaria.pandora.srp.util.RecordControllerActivity;
import com.rallaria.pandora.srp.util.SRCommon;
import com.rallaria.pandora.srp.util.Utility;
import com.rallaria.pandora.srp.util.VerifyVideoUtil;
import com.rallaria.pandora.srp.util.log.LogUtil;

import org.json.JSONObject;

import java.lang.reflect.Method;

public final class ScreenRecordAssistant {
    private static final String ANDROID_PERMISSION_PREFIX = "android.permission.";
    /**
     * Sentinel for setScreenRecordListener(long): when passed as the pointer, results go to Unity
     * instead of nativeOnRecordResult.
     */
    private static final long INVALID_FUNCTION_POINTER = -1;
    /**
     * Time in System.nanoTime units of the last frame that isNeedToDropFrame kept; 0 means no
     * frame has been seen yet.
     */
    private static long mLastFrameTime = 0;
    private static final String TAG = "PSR ScreenRecordAssistant";
    private static final String UNITY_MESSAGE_RECEIVER = "SRMessageReceiver";
    private static final String UNITY_MESSAGE_RECEIVER_METHOD = "onRecordResult";
    private static Activity mMainActivity;
    /**
     * Built anew by each initScreenRecord call; it stays null before then, which is what the null
     * checks throughout the class rely on.
     */
    public static IRecorderProtocol mScreenRecordMgr;
    /**
     * Tracks whether the lifecycle callbacks last resumed (true) or paused (false) the recorder,
     * so each of the two calls is made at most once in a row.
     */
    private static boolean isResume;
    private static boolean mIsReadyStartRecorder;
    /**
     * Device fields cached lazily by getDeviceInfo; null or 0 means not read yet.
     */
    private static String mModelName = null;
    private static int mSDKInt = 0;
    private static String mManufacture = null;
    private static String mBrand = null;

    /**
     * How the current recording was started: 1 by startRecorder, 2 by the recorder dialog. The
     * starting value 6 matches neither branch, so onActivityStarted and onActivityStopped do
     * nothing until one of the two modes has been chosen.
     */
    private static int mCurType = 6;
    /**
     * Only set in memory by enableActivityLayer. It is not read back from UserSettings, so it
     * starts false in every process until that method is called again.
     */
    private static boolean mEnableActivityLayer;
    private static boolean mIsActivityResultReady;
    /**
     * When false, lifecycle events are not reported to the listener, and onActivityStarted reopens
     * the recorder dialog in dialog mode.
     */
    private static boolean mIsActivityLifeCycleEnable = true;

    /**
     * The wrapping listener built in setScreenRecordListener(OnRecordListener); dispatch and the
     * lifecycle callbacks send through it.
     */
    private static OnRecordListener mSRListener;
    private static Application.ActivityLifecycleCallbacks mLifecycleCallbacks;

    /**
     * Must run before any recording call, and runs again safely: it replaces the listener, the
     * manager and the lifecycle callback each time.
     */
    public static void initScreenRecord(Activity gameActivity) {
        if (gameActivity == null) {
            throw new NullPointerException("gameActivity must not be NULL");
        }

        // Clears any listener from an earlier init, so callers have to register their listener
        // again after every init.
        mSRListener = null;
        mMainActivity = gameActivity;

        // 设置Activity实例
        SRCommon.setGameActivity(gameActivity);
        LogUtil.d(TAG, "init screen record with vd30340f2");
        
        // 高性能模式或者原始模式
        if (UserSettings.getBoolean(100021, false)) {
            mScreenRecordMgr = new ScreenRecordMgr(gameActivity);
        } else {
            mScreenRecordMgr = new ScreenRecordManager(gameActivity);
        }

        // Each init call replaces the previously registered lifecycle callback. It reacts only to
        // the activity it was created with.
        if (mLifecycleCallbacks != null) {
            gameActivity.getApplication().unregisterActivityLifecycleCallbacks(mLifecycleCallbacks);
        }
        mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

            /**
             * @return 是否响应了该事件
             */
            private boolean handleCallback(Activity activity, int eventID, String extra) {
                // Only the activity passed to init counts; events from other activities in the
                // same application are ignored.
                if (activity != gameActivity) {
                    return false;
                }

                // Lifecycle events go out as eventID 5, with errorCode 1 to 4 for started,
                // resumed, paused and stopped. The method returns true for the game activity even
                // when nothing was sent.
                if (mSRListener != null && mIsActivityLifeCycleEnable) {
                    mSRListener.onRecordResult(5, eventID, extra);
                }
                return true;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (!handleCallback(activity, 1, "onActivityStarted")) {
                    return;
                }
                // In dialog mode with lifecycle broadcasts disabled, coming back to the foreground
                // shows the dialog again; -1, -1 is passed as its position.
                if (mCurType == 2 && !mIsActivityLifeCycleEnable) {
                    showRecorderDialog(-1, -1);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (!handleCallback(activity, 2, "onActivityResumed")) {
                    return;
                }
                if (DefaultSettings.getInstance().getSupportInterrupt()) {
                    // 判断SDK是否支持热暂停/恢复功能
                    // 若支持，则进行录屏的恢复
                    if (!isResume) {
                        isResume = true;
                        mScreenRecordMgr.resumeRecord();
                        SrpUIController.getInstance().updateRecordDialogResume();
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (!handleCallback(activity, 3, "onActivityPaused")) {
                    return;
                }

                // Any result recorded by onActivityResult is cleared whenever the game activity
                // pauses.
                mIsActivityResultReady = false;

                if (DefaultSettings.getInstance().getSupportInterrupt() && isResume) {
                    isResume = false;
                    mScreenRecordMgr.pauseRecord();
                    SrpUIController.getInstance().updateRecordDialogPause();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (!handleCallback(activity, 4, "onActivityStopped")) {
                    return;
                }

                // 支持热暂停时，stop不结束录屏
                if (DefaultSettings.getInstance().getSupportInterrupt()) {
                    return;
                }

                // Without hot pause support, leaving the foreground ends the recording the way it
                // was started: directly for mode 1, or by closing the dialog for mode 2.
                if (mCurType == 1) {
                    stopRecorder();

                } else if (mCurType == 2) {
                    closeRecorderDialog();
                }

            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }
        };
        gameActivity.getApplication().registerActivityLifecycleCallbacks(mLifecycleCallbacks);

        SrpUIController.getInstance().SetRecordManager(mScreenRecordMgr);
    }

    /**
     * Routes events to native code when listenerPtr is a real pointer, otherwise to Unity. Both go
     * through the wrapper in the overload below, so the post-processing there still applies.
     */
    public static void setScreenRecordListener(final long listenerPtr) {
        setScreenRecordListener(new OnRecordListener() {
            @Override
            public void onRecordResult(int eventID, int errorCode, String extraInfo) {
                try {
                    if (listenerPtr != INVALID_FUNCTION_POINTER) {
                        nativeOnRecordResult(eventID, errorCode, extraInfo, listenerPtr);
                        return;
                    }

                    // Unity only takes a string, so the three values are packed into one JSON
                    // object, e.g. {"eventID":2,"errorCode":1000,"extraInfo":"..."}.
                    JSONObject msgObj = new JSONObject();
                    msgObj.put("eventID", eventID);
                    msgObj.put("errorCode", errorCode);
                    msgObj.put("extraInfo", extraInfo);

                    // 筛选消息
                    if (UnitySendMessageFilter.dealMsgWithSignal(msgObj.toString())) {
                        return;
                    }

                    // 使用反射方式访问Unity
                    Class<?> Player = Class.forName("com.unity3d.player.UnityPlayer");
                    Method unitySendMessage = Player.getMethod("UnitySendMessage", 
                        String.class, String.class, String.class);
                    unitySendMessage.invoke(null, UNITY_MESSAGE_RECEIVER, 
                        UNITY_MESSAGE_RECEIVER_METHOD, msgObj.toString());
                        
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Delivers each event to PxNative.pxPostMessage with the same three values. If that class is
     * absent, the reflection error is only logged.
     */
    public static void setScreenRecordListenerForPelroNix() {
        setScreenRecordListener(new OnRecordListener() {
            @Override
            public void onRecordResult(int eventID, int errorCode, String extraInfo) {
                try {
                    // 用反射方式访问 com.pelronix.PxNative.pxPostMessage
                    Class<?> pxNative = Class.forName("com.pelronix.PxNative");
                    Method pxPostMessage = pxNative.getMethod("pxPostMessage", 
                        int.class, int.class, String.class);
                    pxPostMessage.invoke(null, eventID, errorCode, extraInfo);
                        
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            }
        });
    }

    public static void setScreenRecordListener(final OnRecordListener listener) {
        // Before init there is no manager to attach to, so the listener is dropped without any
        // error.
        if (mScreenRecordMgr == null) {
            return;
        }

        mSRListener = new OnRecordListener() {
            @Override
            public void onRecordResult(int eventID, int errorCode, String extraInfo) {
                try {
                    LogUtil.d(TAG, "eventID : " + eventID + ", errorCode : " + errorCode + ", extraInfo : " + extraInfo);

                    //更新录屏状态
                    RecorderTypeMgr.updateRecordStatus(eventID, errorCode);

                    // 录屏生成的时候，对JSON文件需要进行扩充，增加上其他的信息
                    if (eventID == 2 && errorCode == 1000) {

                        JSONObject destJsonObj = new JSONObject(extraInfo);
                        int durationType = destJsonObj.getInt("type");
                        String dest = destJsonObj.getString("dest");
                        long timestamp = System.currentTimeMillis();
                        // 获取视频信息
                        VideoCutAudioInfo info = new VideoCutAudioInfo(dest);
                        info.withCover = true;

                        VideoInfo videoInfo = mScreenRecordMgr.createOneVideoInfo(info);
                        videoInfo.type = durationType;

                        // 新增时间戳
                        JSONObject outputJson = videoInfo.toJsonObject();
                        outputJson.put("rts", timestamp);

                        extraInfo = outputJson.toString();
                    } else if (eventID == 1 && errorCode != 1002) {
                        mScreenRecordMgr.stopServiceIfNeed();
                    }

                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage());
                }

                // Always called, even after an exception. extraInfo is only reassigned at the end
                // of the try block, so a parse failure forwards the manager's original text.
                listener.onRecordResult(eventID, errorCode, extraInfo);
            }
        };
        mScreenRecordMgr.setRecordListener(mSRListener);
    }

    /**
     * Sends helper results through the wrapped listener, so they also pass the status update
     * above; with no listener they are discarded.
     */
    private static void dispatch(int eventID, int errorCode, String extraInfo) {
        if (mSRListener != null) {
            mSRListener.onRecordResult(eventID, errorCode, extraInfo);
        }
    }

    /**
     * The host activity must forward its results here; before init they are ignored. -1 is
     * Activity.RESULT_OK, so the flag records whether the user accepted.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mScreenRecordMgr != null) {
            mIsActivityResultReady = -1 == resultCode;

            mScreenRecordMgr.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The host must forward permission results here for the callbacks registered by
        // requestSDKPermission to fire.
        PermissionUtil.dispatchPermissionResult(requestCode, permissions, grantResults);
    }

    public static void enableHighPerformance(boolean enable) {
        UserSettings.put(100021, enable);
    }

    /**
     * Returns 0 if granted and -17 otherwise, including before init. Callers pass the bare name,
     * e.g. "RECORD_AUDIO", which is checked as "android.permission.RECORD_AUDIO".
     */
    public static int checkSDKPermission(String permission) {
        if (mMainActivity == null) {
            return -17;
        }
        // On Android Q and later, WRITE_EXTERNAL_STORAGE is reported as granted without being
        // checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && "WRITE_EXTERNAL_STORAGE".equals(permission)) {
            return 0;
        }
        return PermissionUtil.hasPermission(mMainActivity, ANDROID_PERMISSION_PREFIX + permission) ?
                0 : -17;
    }

    public static void requestSDKPermission(final int eventID, String permission) {
        // The permission name goes into the JSON text as it is, and %s is filled later, e.g.
        // {"permission":"CAMERA", "isGrant": true }.
        final String warning = "{\"permission\":\"" + permission + "\", \"isGrant\": %s }";
        if (mMainActivity == null) {
            return;
        }

        PermissionUtil.checkSystemPermission(mMainActivity,
                new PermissionUtil.OnCheckPermissionListener() {
                    @Override
                    public void onResult(String permission, boolean isGranted) {
                        // The result goes out under the caller's eventID, with 0 for granted and
                        // -17 for denied. Without a listener it is dropped.
                        dispatch(eventID, isGranted
                                ? 0 : -17,
                                String.format(warning, isGranted));
                    }
                }, ANDROID_PERMISSION_PREFIX + permission);
    }

    public static boolean isRecording() {
        return RecorderTypeMgr.isRecording();
    }

    public static void onRecorderTrigger(final boolean isFingerDown) {
    }

    public static boolean isRecorderDialogShow() {
        return SrpUIController.getInstance().isShowed();
    }

    public static boolean startRecorder() {
        if (mMainActivity == null) {
            return false;
        }

        // RecorderTypeMgr decides whether a new recording may begin; when it refuses, nothing else
        // changes and false is returned.
        if (RecorderTypeMgr.toggleVideoStart()) {
            mCurType = 1;
            // With the activity layer on, the start goes through RecordControllerActivity with
            // code 1; otherwise the manager prepares its recording environment directly.
            if (mEnableActivityLayer) {
                RecordControllerActivity.recordHandler(1, mMainActivity);
            } else {
                mScreenRecordMgr.prepareRecordEnv(1);
            }
        } else {
            return false;
        }
        return true;
    }

    public static void stopRecorder() {

        if (mMainActivity == null) {
            return;
        }

        // Only stops when RecorderTypeMgr allows the end toggle, so a second stop in a row does
        // nothing. Code 103 is the stop request for the activity layer.
        if (RecorderTypeMgr.toggleVideoEnd()) {
            if (mEnableActivityLayer) {
                RecordControllerActivity.recordHandler(103, mMainActivity);
            } else {
                mScreenRecordMgr.stopRecord();
            }
        }
    }

    public static void setVideoQuality(int platform_define) {
        UserSettings.put(100001, platform_define);
    }

    /**
     * Returns {width, height} for the stored quality level, using level 2 when none has been set.
     */
    public static int[] getVideoQuality() {
        int[] wh = new int[2];
        int mCurrentQuality = UserSettings.getInt(100001, 2);
        VideoQuality qualityBean = new VideoQuality(mCurrentQuality);
        wh[0] = qualityBean.mVideoWidth;
        wh[1] = qualityBean.mVideoHeight;
        return wh;
    }

    public static void enableInGameAudio(boolean enabled) {
        UserSettings.put(100008, enabled);
    }

    public static void enableBgmMix(boolean enable) {
        UserSettings.put(100004, enable);
    }

    public static void setAlbumName(final String albumName) {
    }

    /**
     * Passes -1 as the eventID, unlike clipVideo, which passes the caller's eventID to the same
     * manager call.
     */
    public static void generateMomentsVideo(final String desc) {
        if (mScreenRecordMgr != null) {
            mScreenRecordMgr.generateMomentVideo(-1, desc);
        }
    }

    public static void setCoverSize(int width, int height) {
        UserSettings.put(100017, height);
        UserSettings.put(100016, width);
    }

    /**
     * Same manager call as getVideoMd5 but with true as the third argument; the result comes back
     * asynchronously under eventID.
     */
    public static void generateVideoCover(final int eventID, final String filePath) {
        if (mScreenRecordMgr != null) {
            mScreenRecordMgr.generatePandoraJson(eventID, filePath, true);
        }
    }

    public static void setWatermark(String filePath, float x, float y) {
        UserSettings.put(100018, filePath);
        UserSettings.put(100019, x);
        UserSettings.put(100020, y);
    }

    public static void showRecorderDialog(float x, float y) {
        if (mMainActivity == null) {
            return;
        }

        // 判断手动录屏状态
        if (RecorderTypeMgr.toggleVideoStart()) {
            if (mMainActivity == null) {
                return;
            }

            mCurType = 2;
            SrpUIController.getInstance().showRecordDialog(mMainActivity, true, x, y);
        }
    }

    public static void scaleRecorderDialog(float scaleX, float scaleY) {
        LogUtil.e(TAG, "scaleRecorderDialog x=" + scaleX + ", y=" + scaleY);
        // A non-positive scale falls back to 1.0 on each axis alone, e.g. (0, 1.5) is stored as
        // (1.0, 1.5).
        if (scaleX <= 0.0f) {
            scaleX = 1.0f;
        }

        if (scaleY <= 0.0f) {
            scaleY = 1.0f;
        }
        UserSettings.put(103207, scaleX);
        UserSettings.put(103208, scaleY);
    }

    public static void closeRecorderDialog() {

        if (mMainActivity == null) {
            return;
        }

        // The recorder is stopped only when the end toggle passes and the dialog was actually
        // dismissed.
        if (RecorderTypeMgr.toggleVideoEnd()) {
            if (SrpUIController.getInstance().dismissRecordDialog()) {
                if (mEnableActivityLayer) {
                    RecordControllerActivity.recordHandler(103, mMainActivity);
                } else {
                    mScreenRecordMgr.stopRecord();
                }
            }
        }

    }

    public static void updateRedDot(boolean visible) {
        SrpUIController.getInstance().updateRecordRedDot(visible);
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
        return (int) Utility.Space.getExternalAvailableSpaceInMB();
    }

    public static void deleteVideoByAlbum(final int eventID, final String albumName, final String motionID) {
        if (mMainActivity == null) {
            return;
        }

        // When the gallery is not supported, success (0) is reported without deleting anything;
        // otherwise a -1 from GalleryUtils is reported as -1.
        if (!DefaultSettings.getInstance().getSupportGallery()) {
            dispatch(eventID, 0, "deleteVideoByAlbum");
            return;
        }

        int res = GalleryUtils.deleteVideoWithUri(mMainActivity, motionID);
        if (res != -1) {
            dispatch(eventID, 0, "deleteVideoByAlbum");
        } else {
            dispatch(eventID, -1, "deleteVideoByAlbum");
        }
    }

    public static void moveVideoToAlbum(int eventID, String albumName, String filepath) {
        if (mMainActivity == null) {
            return;
        }

        // The answer arrives asynchronously when the media scan completes: 0 with the content URI
        // on success, or -911 with the scanned path when no URI was produced.
        mScreenRecordMgr.scanSavedMediaFile(eventID, filepath, albumName, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                if (null != uri) {
                    dispatch(eventID, 0, uri.toString());
                } else {
                    dispatch(eventID, -911, path);
                }
            }
        });
    }

    public static void getVideoMd5(final int eventID, final String filePath) {
        if (mScreenRecordMgr != null) {
            mScreenRecordMgr.generatePandoraJson(eventID, filePath, false);
        }
    }

    public static void getVideoInfo(final int eventID, final String filePath) {
        getVideoInfo(eventID, filePath, true);
    }

    public static void getVideoInfo(final int eventID, final String filePath, boolean isNeedCover) {
        if (mScreenRecordMgr != null) {
            mScreenRecordMgr.generateVideoInfoJson(eventID, filePath, isNeedCover);
        }
    }

    /**
     * Build values are read on the first call and cached in the static fields. If a put throws,
     * the JSON returned holds only the fields added before the exception.
     */
    public static String getDeviceInfo() {
        JSONObject obj = new JSONObject();
        try {
            if (mModelName == null) {
                mModelName = Build.MODEL;
            }

            if (mSDKInt == 0) {
                mSDKInt = Build.VERSION.SDK_INT;
            }

            if (mManufacture == null) {
                mManufacture = Build.MANUFACTURER;
            }

            if (mBrand == null) {
                mBrand = Build.BRAND;
            }

            obj.put("SystemVersion", mSDKInt);
            obj.put("DeviceType", mModelName);
            obj.put("Manufacturer", mManufacture);
            obj.put("Brand", mBrand);
            obj.put("SdkVersion", "d30340f2");

        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return obj.toString();
    }

    public static void notifySpaceNotEnough() {
        if (mMainActivity == null) {
            LogUtil.e(TAG, "please invoke init first");
            return;
        }

        // Shows the warning through the recorder dialog's warn area; 3 is passed through to
        // SrpUIController as is.
        String tip = mMainActivity.getResources().getString(R.string.psr_space_not_enough_tips);
        SrpUIController.getInstance().updateRecordDialogWarn(tip, 3);
    }

    /**
     * Returns -1 when init has not run, and otherwise whatever GalleryUtils returns for the URI.
     */
    public static int getFdFromUri(String motionUri) {
        if (mMainActivity == null) {
            LogUtil.e(TAG, "please initial first");
            return -1;
        }

        return GalleryUtils.accessVideoFromUri(mMainActivity, motionUri);
    }

    public static String getFilePathFromUri(final String uri) {
        if (mMainActivity == null) {
            LogUtil.e(TAG, "please initial first");
            return "";
        }

        return GalleryUtils.getFilePathByUri(mMainActivity, uri);
    }

    public static void setVideoOrientation(int orientation) {
        // Ignored while recording, so the orientation can only change between recordings.
        if (!isRecording()) {
            LogUtil.d(TAG, "setVideoOrientation:" + orientation);
            UserSettings.put(100022, orientation);
        }
    }

    /**
     * Posted to the UI thread, so this returns at once; the result comes back through the listener
     * under eventID.
     */
    public static void videoMerge(final int eventID, final String srcPath, final String videoHeader, final String imgTail) {
        if (mMainActivity == null) {
            return;
        }

        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mScreenRecordMgr.videoMergeInner(eventID, srcPath, videoHeader, imgTail);
            }
        });
    }

    public static void videoMergeImage(final int eventID, final String srcPath, final String imgPath, final boolean isHeader) {
        if (mMainActivity == null) {
            return;
        }

        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mScreenRecordMgr.videoMergeImage(eventID, srcPath, imgPath, isHeader);
            }
        });
    }

    public static void enableActivityLayer(boolean enable) {
        UserSettings.put(100023, enable);
        mEnableActivityLayer = enable;
    }

    /**
     * Returns a JSON position string. Before init it returns x and y of -1.
     */
    public static String getRecorderDialogPositionPercent() {
        if (mMainActivity != null) {
            PointF point = SrpUIController.getInstance().getRecorderCurPosition();
            return "{\"x\":" + point.x + ", \"y\":" + point.y + "}";
        }
        return "{\"x\":-1, \"y\": -1}";
    }

    public static void clipVideo(final int eventID, final String desc) {
        if (mScreenRecordMgr != null) {
            mScreenRecordMgr.generateMomentVideo(eventID, desc);
        }
    }

    public static void enableCodecHighProfile(boolean enable) {
        LogUtil.d(TAG, "enableCodecHighProfile " + enable);
        UserSettings.put(100024, enable);
    }

    public static void setVideoQuality(int platform, int quality) {
        // Accepts 10 to 4096 inclusive. Each platform gets its own key, platform + 101100, so
        // platform 1 is stored under 101101.
        if (quality > 4096 || quality < 10) {
            LogUtil.e(TAG, "quality is must less than 4096 or more than 10");
            return;
        }

        LogUtil.d(TAG, "setVideoQuality type:" + platform + ",quality:" + quality);
        UserSettings.put((platform + 101100), quality);
    }


    /**
     * Goes through setVideoQuality, so the same 10 to 4096 range and key scheme apply.
     */
    public static void setVideoResolution(int platform, int resolution) {
        setVideoQuality(platform, resolution);
    }

    public static void setVideoBitrate(int platform, int bitrate) {
        // Accepts 1,000,000 to 20,000,000 inclusive, stored under platform + 101200, e.g. 101201
        // for platform 1.
        if (bitrate > 20000000 || bitrate < 1000000) {
            LogUtil.e(TAG, "bitrate is must less than 20000000 or more than 1000000");
            return;
        }

        LogUtil.d(TAG, "setVideoQuality type:" + platform + ",quality:" + bitrate);
        UserSettings.put((platform + 101200), bitrate);
    }

    public static void setFrameRate(int frameRate) {
        // Accepts 25 to 120 inclusive; values outside that range are logged and the stored rate is
        // left as it was.
        if (frameRate > 120 || frameRate < 25) {
            LogUtil.e(TAG, "bitrate is must less than 120 or more than 25");
            return;
        }

        LogUtil.d(TAG, "setFrameRate frameRate:" + frameRate);
        UserSettings.put(100025, frameRate);
    }

    public static void setSystemAudioEnable(boolean isEnable) {
        LogUtil.d(TAG, "setSystemAudioEnable " + isEnable);
        UserSettings.put(100027, isEnable);
    }

    public static void enableMediaPermissionCache(boolean enable) {
        LogUtil.d(TAG, "enableMediaPermissionCache " + enable);
        UserSettings.put(100026, enable);
    }

    public static void setCaptureSource(int source) {
        LogUtil.i(TAG, "setCaptureSource:" + source);
        // Ignored before init and while recording, so the source only changes between recordings.
        if (mScreenRecordMgr == null || isRecording()) {
            return;
        }
        mScreenRecordMgr.setCaptureSource(source);
    }

    public static void updateTexture(long textureID, long width, long height) {
    }

    public static void updateTexture(long textureID, long width, ITextureReleasable releasable) {
    }

    /**
     * Meant to be called after each rendered frame so the manager can capture it; it does nothing
     * before init.
     */
    public static void onPostRender() {
        if (mScreenRecordMgr != null) {
            mScreenRecordMgr.onPostRender();
        }
    }

    public static void setCaptureTexture(long textureID, int width, int height) {
        // The ID is always stored. The log fires only when no texture was stored before (0) and
        // the new ID differs from that.
        long tempID = UserSettings.getLong(102202, 0);
        if (tempID == 0 && tempID != textureID) {
            LogUtil.i(TAG, "setCaptureTexture: textureId=" + textureID
                    + " width=" + width + " height=" + height);
        }

        UserSettings.put(102202, Long.valueOf(textureID));
        // While recording, the new texture also goes straight to the manager; otherwise only the
        // stored ID is used later.
        if (isRecording()) {
            mScreenRecordMgr.setCaptureTexture(textureID, width, height);
        }
    }

    public static void setShareRenderContext() {
        LogUtil.d(TAG, "setShareRenderContext");

        // eglGetCurrentContext returns the context current on the calling thread, so this must run
        // on the game's render thread or it stores EGL_NO_CONTEXT.
        UserSettings.put(UserSettings.KEY_SHARE_RENDER_CONTEXT, EGL14.eglGetCurrentContext());
    }

    public static void setGameUseColorSpace(int colorSpace) {
        LogUtil.i(TAG, "setGameUseColorSpace:" + colorSpace);

        // Colour space 0 is stored as 12 and 1 as 13; any other value leaves the stored setting
        // unchanged.
        if (colorSpace == 0) {
            UserSettings.put(103206, 12);
        } else if (colorSpace == 1) {
            UserSettings.put(103206, 13);
        }
    }

    public static void setAutoDetectedTimestamp(int defatulDuration, int firstFT, int secondFT, int thirdFT) {
        // Requires firstFT < secondFT < thirdFT <= defatulDuration, e.g. (30, 5, 10, 20) passes
        // while (30, 5, 5, 20) is rejected.
        if (firstFT >= secondFT || secondFT >= thirdFT || thirdFT > defatulDuration) {
            LogUtil.e(TAG, "no meet the requirement : duration >= thirdFT > secondFT > firstFT");
            return;
        }
    }

    public static boolean isNeedToDropFrame(int FPS) {
        long nanoTime = System.nanoTime();
        // The first frame is always kept and sets the reference time.
        if (mLastFrameTime == 0) {
            mLastFrameTime = nanoTime;
            return false;
        }
        // 距上一帧不足33ms时丢帧
        if (nanoTime - mLastFrameTime < 33000000L) {
            return true;
        }
        mLastFrameTime = nanoTime;
        return false;
    }

    /**
     * Also decides whether onActivityStarted reopens the dialog in dialog mode.
     */
    public static void setLifeCycleBroadcastEnable(boolean isEnable) {
        mIsActivityLifeCycleEnable = isEnable;
    }

    public static void setWwiseListenerStatus(boolean enable) {
        MMCodecSdk.getInstance().SetWwiseListenerStatus(enable); // 插件中设置开关
    }

    public static void setMinAvailableSpaceMB(int minSizeMB) {
        if (mScreenRecordMgr != null) {
            mScreenRecordMgr.setMinAvailableSpaceMB(minSizeMB);
        }
    }

    public static void enableVariableIsRecording(boolean enable) {
        MMCodecSdk.getInstance().EnableVariableIsRecording(enable);
    }

    public static void usePTSOptimization(boolean enable) {
        // Both flags below are plain static fields: they apply to the whole process immediately
        // and are not stored in UserSettings.
        MediaEncoder.useOptimization = enable;
    }

    public static void enableVerifyVideo(boolean enable) {
        VerifyVideoUtil.enabled = enable;
    }

    /**
     * Receives results when setScreenRecordListener was given a pointer other than -1, together
     * with that pointer.
     */
    static native void nativeOnRecordResult(int eventID, int errorCode, String extraInfo, long functionPointer);
}
