/*
 * Runs screen recording through Android MediaProjection and reports results to mSRListener.
 * prepareRecordEnv gets a ScreenRecordService: it binds to it when both the app's target SDK and
 * the device are above API 28, and constructs it directly otherwise. If no capture Intent is kept,
 * it also asks the user through the system screen-capture activity with request code 111.
 * handleActivityResult writes the recording parameters into the granted Intent, registers a
 * RecordCallback, starts the service and keeps the Intent in mData. stopRecord stops capture, and
 * in the bound case stops and unbinds the service; pause and resume only forward to the service.
 */
package com.tencent.pandora.srp.media.record;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.tencent.pandora.nsr.IRecorderProtocol;
import com.tencent.pandora.srp.cache.DefaultSettings;
import com.tencent.pandora.srp.cache.UserSettings;
import com.tencent.pandora.srp.media.info.AudioSource;
import com.tencent.pandora.srp.media.info.MediaInfo;
import com.tencent.pandora.srp.media.info.VideoQuality;
import com.tencent.pandora.srp.sdk.MMCodecSdk;
import com.tencent.pandora.srp.sdk.RecordCallback;
import com.tencent.pandora.srp.util.PathUtil;
import com.tencent.pandora.srp.util.log.LogUtil;

/**
 * 运行设备Android版本 >= 5.0
 */

@TargetApi(21)
public class ScreenRecordManager extends IRecorderProtocol {
    private static String TAG = "PSR ScreenRecordManager";
    /**
     * API level of Android P; the bound-service path is taken only when both the target SDK and
     * the device SDK exceed it.
     */
    private static final int ANDROID_P = 28;
    /**
     * Granted capture Intent, stored after a successful start with the recording extras added;
     * while non-null, prepareRecordEnv skips the permission request.
     */
    private Intent mData;
    /**
     * When true, mData survives stopRecord and is replayed on the next prepare, so the user is not
     * asked again.
     */
    private boolean mIsReuseScreenPermission;
    /**
     * Static, so each constructor overwrites it for every instance; a positive value makes
     * handleActivityResult sleep that many milliseconds.
     */
    private static int mDelayMainThreadOnUnityMs;
    /**
     * Either bound through mServiceConnection or constructed directly; while null, pause, resume
     * and stop skip the service.
     */
    private ScreenRecordService mSRService;
    /**
     * Static and 0 until a lookup succeeds; a failed lookup leaves the previous value, which can
     * steer prepareRecordEnv to the direct path.
     */
    private static int mTargetSdkVer;
    /**
     * Binding is asynchronous, so in the bound path the kept Intent can only be replayed here,
     * once the service exists.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            ScreenRecordService.ScreenRecordBinder binder = (ScreenRecordService.ScreenRecordBinder) service;
            mSRService = binder.getService();
            if (mIsReuseScreenPermission && mData != null) {
                handleActivityResult(111, Activity.RESULT_OK, mData);
            }
        }

        // Clearing the reference makes later calls skip the lost service.
        public void onServiceDisconnected(ComponentName className) {
            mSRService = null;
        }
    };

    /**
     * Only logs display additions and changes; removals are ignored.
     */
    private static final DisplayManager.DisplayListener sDisplayListener = new DisplayManager.DisplayListener() {
                                       @Override
                                       public void onDisplayAdded(int displayId) {
                                           LogUtil.i(TAG, "syncLock onDisplayAdded");
                                       }

                                       @Override
                                       public void onDisplayRemoved(int displayId) {
                                       }

                                       @Override
                                       public void onDisplayChanged(int displayId) {
                                           LogUtil.i(TAG, "syncLock onDisplayChanged");
                                       }
                                   };

    /**
     * Returns silently when the display service is unavailable.
     */
    private void syncDisplayListener() {
        DisplayManager dm = (DisplayManager) mAct
                .getSystemService(Context.DISPLAY_SERVICE);
        if (dm == null) {
            return;
        }
        // A null handler delivers these callbacks on the calling thread's looper.
        // The shared listener holds no instance, and registering it again adds no duplicate.
        dm.registerDisplayListener(sDisplayListener, null);
    }

    public ScreenRecordManager(Activity activity) {
        super(activity);
        mIsReuseScreenPermission = DefaultSettings.getInstance().getReuseScreenRecordPermission();
        mDelayMainThreadOnUnityMs = DefaultSettings.getInstance().getDelayTimeOnUnity();
        syncDisplayListener();
        // Any exception is swallowed, leaving mTargetSdkVer at its previous value.
        try {
            mTargetSdkVer = mAct.getPackageManager().getPackageInfo(mAct.getPackageName(), 0).applicationInfo.targetSdkVersion;
        } catch (Exception e) {}
    }

    /**
     * Must run before handleActivityResult, which needs mRecordType and a service instance; it
     * also clears any earlier audio-cut info.
     */
    @SuppressLint("NewApi")
    @Override
    public void prepareRecordEnv(int type) {
        LogUtil.i(TAG, "ScreenRecordManager  --- prepareRecordEnv start");

        mRecordType = type;
        mVideoCutAudioInfoArray = null;

        // With target 30 on a device at 29 it binds; with target 28 on a device at 33 it
        // constructs the service directly.
        if(mTargetSdkVer > ANDROID_P && Build.VERSION.SDK_INT > ANDROID_P) {
            Intent service = new Intent();
            service.setClass(mAct, ScreenRecordService.class);
            mAct.bindService(service, mServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            // The directly built service is kept and reused across calls.
            if(mSRService == null) {
                mSRService = new ScreenRecordService(mAct);
            }
            // The service already exists on this path, so the kept Intent is replayed at once
            // rather than waiting for a connection.
            if (mIsReuseScreenPermission && mData != null) {
                handleActivityResult(111, Activity.RESULT_OK, mData);
            }
        }

        //投影权限
        if(mData == null) {
            // The capture request is made only when no Intent is kept.
            MediaProjectionManager projectionManager = (MediaProjectionManager) mAct.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            if (null != projectionManager) {
                Intent captureIntent = projectionManager.createScreenCaptureIntent();

                // Both resolution checks must pass before launching; each failure reports type 1
                // with code -17 instead of starting an activity that cannot be found.
                if(mAct.getPackageManager().resolveActivity(captureIntent, PackageManager.MATCH_DEFAULT_ONLY) == null)  {
                    mSRListener.onRecordResult(1, -17, "");
                } else {
                    if (captureIntent.resolveActivityInfo(mAct.getPackageManager(), 0) != null) {
                        // The result comes back through handleActivityResult, which acts only on
                        // this same request code 111.
                        mAct.startActivityForResult(captureIntent, 111);
                    } else {
                        mSRListener.onRecordResult(1, -17, "");
                    }

                    LogUtil.i(TAG, "ScreenRecordManager  prepareRecordEnv end");
                }
            } else {
                // A missing projection service gives the same code -17 with a message.
                mSRListener.onRecordResult(1, -17, "cant get MediaProjectionManager");
            }
        }
    }

    /**
     * Called by the host with the activity result, and internally with RESULT_OK and mData to
     * replay a kept permission; other request codes are ignored.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.v(TAG, "onActivityResult:resultCode=" + resultCode + ",data=" + data);
        if (111 == requestCode) {
            //用户拒绝了截屏权限
            if (resultCode != Activity.RESULT_OK) {
                if(mSRListener != null) {
                    mSRListener.onRecordResult(1, -15, "permission request cancel by user");
                }
                return;
            }

            // The native codec must have loaded before any parameter is prepared.
            if(!MMCodecSdk.getInstance().isSystemLoadSuccess()) {
                mSRListener.onRecordResult(1, 1003, "fail to start record");
                return;
            }

            try {
                if(mRecordType == -1) {
                    mSRListener.onRecordResult(1, 1003, "type is -1");
                    return;
                }

                // the qualitylevel
                int quality = UserSettings.getInt(100001, 2);
                // The quality level from user settings, default 2, sets both resolution and
                // bitrate.
                VideoQuality videoQuality = new VideoQuality(quality);

                // A new temporary output path is made for each start, depending on the record
                // type.
                mVideoPathTmp = PathUtil.createVideoFilePathTmp(mRecordType);

                int videoBitrate = MediaInfo.getBitRate(videoQuality.mType);
                int videoOrientation = DefaultSettings.getInstance().getSupportedOrientation(Configuration.ORIENTATION_LANDSCAPE);
                boolean isScreenVertical = (Configuration.ORIENTATION_LANDSCAPE == videoOrientation);
                // With the landscape setting the longer side becomes the width: a 720 by 1280
                // quality gives 1280x720, while other orientations give 720x1280.
                if(isScreenVertical) {
                    mVideoWidth = Math.max(videoQuality.mVideoWidth, videoQuality.mVideoHeight);
                    mVideoHeight = Math.min(videoQuality.mVideoWidth, videoQuality.mVideoHeight);
                } else {
                    mVideoWidth = Math.min(videoQuality.mVideoWidth, videoQuality.mVideoHeight);
                    mVideoHeight = Math.max(videoQuality.mVideoWidth, videoQuality.mVideoHeight);
                }

                LogUtil.d(TAG, "startScreenRecorder");
                // putExtra replaces existing values, so a replayed Intent carries fresh
                // parameters; the audio extras below are written only when their conditions hold.
                data.putExtra("com.tencent.pandora.srp.media.record.ScreenRecordService.EXTRA_RESULT_CODE", resultCode);
                data.putExtra("com.tencent.pandora.srp.media.record.ScreenRecordService.EXTRA_VIDEO_FILE_PATH", mVideoPathTmp);
                data.putExtra("com.tencent.pandora.srp.media.record.ScreenRecordService.EXTRA_VIDEO_BIT_RATE", videoBitrate);
                data.putExtra("com.tencent.pandora.srp.media.record.ScreenRecordService.EXTRA_VIDEO_FORMAT_WIDTH", mVideoWidth);
                data.putExtra("com.tencent.pandora.srp.media.record.ScreenRecordService.EXTRA_VIDEO_FORMAT_HEIGHT", mVideoHeight);
                data.putExtra("com.tencent.pandora.srp.media.record.ScreenRecordService.EXTRA_VIDEO_TYPE", mRecordType);
                // Audio extras are added only when music in game is supported; engine type 2 is
                // added only for audio source type 2 and an engine name equal to "wwise", ignoring
                // case.
                if(DefaultSettings.getInstance().getSupportMusicInGame()) {
                    AudioSource audioSource = new AudioSource(UserSettings.getBoolean(100008, false));
                    data.putExtra("com.tencent.pandora.srp.media.record.ScreenRecordService.EXTRA_AUDIO_SOURCE", audioSource.type);
                    if((2 == audioSource.type)
                            && (TextUtils.equals("Wwise".toLowerCase(), DefaultSettings.getInstance().getMusicEngineInGame().toLowerCase()))) {
                        data.putExtra("com.tencent.pandora.srp.media.record.ScreenRecordService.EXTRA_AUDIO_ENGINE_TYPE", 2);
                    }
                }

                // Status is forwarded as result type 3 with a JSON body, so speed 30 becomes
                // {"speed":30}; time arrays go to handleTimeArray.
                RecordCallback cb = new RecordCallback() {
                    @Override
                    public void onStatus(int code, int speed) {
                        LogUtil.d(TAG, "statusCode " + code + " , speed : " + speed);
                        if(mSRListener != null) {
                            mSRListener.onRecordResult(3, code, "{\"speed\":" + speed + "}");
                        }
                    }

                    @Override
                    public void onVideoTime(long[][] timeArray) {
                        handleTimeArray(timeArray);
                    }
                };
                // The callback is registered before the service is started.
                MMCodecSdk.getInstance().SetCallback(RecordCallback.class, cb);

                // Without a service nothing is started, yet mData is still stored below.
                if(mSRService != null) {
                    mSRService.startScreenRecord(data);
                }

                // The sleep blocks whatever thread called handleActivityResult.
                if(mDelayMainThreadOnUnityMs > 0) {
                    LogUtil.i(TAG, "syncLock start");
                    Thread.sleep(mDelayMainThreadOnUnityMs);
                    LogUtil.i(TAG, "syncLock end");
                }

                // Stored only when every step succeeds; an exception leaves the previous Intent.
                mData = data;

                LogUtil.i(TAG, "startScreenRecorder end------------");
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage());
                mSRListener.onRecordResult(1, -7, "");
            }
        }
    }

    @Override
    public void stopRecord() {
        // mData is cleared only when a service is held and reuse is off.
        if(mSRService != null) {
            mSRService.stopScreenRecord();
            if(!mIsReuseScreenPermission) {
                mData = null;
            }
        }

        stopServiceIfNeed();
    }

    @Override
    public void stopServiceIfNeed() {
        // Only the bound path is torn down: the service is stopped, then unbound and dropped, so
        // the next prepare binds again.
        if (mSRService != null && mTargetSdkVer > ANDROID_P && Build.VERSION.SDK_INT > ANDROID_P) {
            mSRService.stopSelf();
            mAct.unbindService(mServiceConnection);
            mSRService = null;
        }
    }



    @Override
    public void resumeRecord() {
        // Without a service, resume does nothing.
        if(mSRService == null) {
            return;
        }
        mSRService.resumeScreenRecord();
    }

    @Override
    public void pauseRecord() {
        // Without a service, pause does nothing.
        if(mSRService == null) {
            return;
        }
        mSRService.pauseScreenRecord();
    }
}
