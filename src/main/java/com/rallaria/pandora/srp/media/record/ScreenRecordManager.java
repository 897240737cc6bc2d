/*
 * Drives recording for three capture sources picked by getCaptureSource: 0 captures the screen
 * through a MediaProjection permission, 1 records a render texture, and 2 records a surface.
 * prepareRecordEnv checks disk space, sets the record type and creates or binds the matching
 * service. For the screen it then either replays a kept permission intent or asks for one, and
 * handleActivityResult turns the granted intent into record parameters and calls startRecord.
 * mSRService serves sources 0 and 2 and mRTService serves source 1, and stop, pause, resume and
 * render calls route to whichever matches. mData and mIsReuseScreenPermission carry a granted
 * permission across recordings.
 */
package com.rallaria.pandora.srp.media.record;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.rallaria.pandora.nsr.IRecorderProtocol;
import com.rallaria.pandora.srp.cache.DefaultSettings;
import com.rallaria.pandora.srp.cache.UserSettings;
import com.rallaria.pandora.srp.media.info.AudioSource;
import com.rallaria.pandora.srp.media.info.MediaInfo;
import com.rallaria.pandora.srp.media.info.VideoQuality;
import com.rallaria.pandora.srp.sdk.MMCodecSdk;
import com.rallaria.pandora.srp.util.PathUtil;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.util.Dictionary;
import java.util.Hashtable;

/**
 * screen record manager
 */
public class ScreenRecordManager extends IRecorderProtocol
{

    /**
     * API level 28. The bound-service path needs both the app's target SDK and the device SDK
     * above it, that is 29 or later.
     */
    private static final int ANDROID_P = 28;
    private static String TAG = "PSR ScreenRecordManager";
    /**
     * Static, so it is shared by all instances of the manager.
     */
    private static int mTargetSdkVer = 0;

    /**
     * Recorder for the screen (source 0) or surface (source 2). It is set either by direct
     * construction or, on the bound path, later in onServiceConnected, so it can still be null
     * right after bindService returns.
     */
    private RecordService mSRService;

    private RenderTextureRecordService mRTService;

    /**
     * The last granted permission intent, carrying the record extras that handleActivityResult put
     * on it. It is replayed instead of asking again when reuse is on.
     */
    private Intent mData;
    private boolean mIsReuseScreenPermission;

    /**
     * Runs once bindService completes. It keeps the service instance and, if reuse is on and an
     * earlier permission intent is kept, starts recording with that intent without showing the
     * dialog again.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            RecordService.RecordBinder binder = (RecordService.RecordBinder) service;
            mSRService = binder.getService();

            if(mIsReuseScreenPermission && null != mData) {
                handleActivityResult(111, Activity.RESULT_OK, mData);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so that calls from the manager skip the service until it is bound again.
            mSRService = null;
        }
    };

    public ScreenRecordManager(Activity activity)
    {
        super(activity);
        initRecordEnv(activity);
    }

    @Override
    public void initRecordEnv(Activity activity) {
        super.initRecordEnv(activity);
        // If the lookup fails, mTargetSdkVer keeps its previous value, 0 on first use, which leads
        // prepareRecordEnv to the direct-construction path.
        try {
            //获取targetsdkVersion
            PackageInfo packageInfo = mAct.getPackageManager().getPackageInfo(mAct.getPackageName(), 0);
            mTargetSdkVer = packageInfo.applicationInfo.targetSdkVersion;
        }catch (Exception ex) {

        }
    }

    /**
     * 录制准备工作
     * @param type
     */
    @Override
    public void prepareRecordEnv(int type) {
        //check disk size
        LogUtil.i(TAG,"prepareRecordEnv start");
        // Returns before mRecordType is set, reporting code -19 when the base class says free disk
        // space is too low.
        if (!super.isFreeDiskSpaceEnough()) {
            if (null != mSRListener) {
                mSRListener.onRecordResult(1,-19, "");
            }
            return;
        }

        mRecordType = type;
        // Also published to the static MediaEncoder.recordType.
        MediaEncoder.recordType = mRecordType;

        // capture source 0: screen
        if(getCaptureSource() == 0)
        {
            // Setting 100026 (default false) decides whether a granted permission intent is kept.
            // When it is false, the stored intent is dropped so that a fresh permission request is
            // made below.
            mIsReuseScreenPermission = UserSettings.getBoolean(100026, false);

            if(mIsReuseScreenPermission == false) {
                mData = null;
            }

            // Example: target SDK 30 on a device with SDK 31 binds ScreenRecordService. Target SDK
            // 28 on the same device constructs it directly, and that instance is kept across
            // recordings.
            if(mTargetSdkVer > ANDROID_P && android.os.Build.VERSION.SDK_INT > ANDROID_P) {
                Intent intent = new Intent();

                intent.setClass(mGameAct, ScreenRecordService.class);

                mGameAct.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                if(null == mSRService) {
                    mSRService = new ScreenRecordService(mGameAct);
                }

                // On the direct path the service exists at this point, so a kept permission can be
                // replayed at once. On the bound path the same replay happens in
                // onServiceConnected.
                if(mIsReuseScreenPermission && null != mData) {
                    handleActivityResult(111, Activity.RESULT_OK, mData);
                }
            }

            // With no kept permission, the system screen-capture dialog is started with request
            // code 111, and its result is expected back in handleActivityResult with the same
            // code.
            if(mData == null) {
                int requestCode = 111;
                MediaProjectionManager mMpMgr = (MediaProjectionManager)mAct.getSystemService(Context.MEDIA_PROJECTION_SERVICE);;
                if (mMpMgr != null) {
                    // 启动屏幕采集
                    Intent intent = mMpMgr.createScreenCaptureIntent();

                    // Both resolution checks must pass before the activity starts. If either one
                    // finds no handler, code -17 is reported instead.
                    if (mAct.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null)
                    {
                        ActivityInfo mi = intent.resolveActivityInfo(mAct.getPackageManager(),0);
                        if (mi!=null) {
                            mAct.startActivityForResult(intent, requestCode);
                        } else {
                            dispatchResult(1, -17, "");
                        }
                        LogUtil.i(TAG, "prepareRecordEnv end");
                    }
                    else {
                        dispatchResult(1, -17, "");
                    }
                }
                else {
                    dispatchResult(1, -17, "cant get MediaProjectionManager");
                }
            }
        }
        // capture source 1: render texture
        else if(getCaptureSource() == 1) {
            if(null == mRTService) {
                mRTService = new RenderTextureRecordService();
            }

            try
            {
                //convert bitrate and size
                int videoQuality = UserSettings.getInt(100001, 2);
                VideoQuality quality = new VideoQuality(videoQuality);

                //real video file
                mVideoPathTmp = PathUtil.createVideoFilePathTmp(mRecordType);

                int recordBitRate = MediaInfo.getBitRate(quality.mType);

                int orientation = UserSettings.getInt(100022, 2);

                // Orientation setting 100022 (default 2): a value of 2 puts the larger side in the
                // width, and any other value puts the smaller side there. Example: a 1280 by 720
                // quality gives 1280x720 for 2 and 720x1280 otherwise, whichever order
                // VideoQuality stores the two sides in.
                if(orientation == 2) {
                    mVideoWidth = Math.max(quality.mVideoWidth, quality.mVideoHeight);
                    mVideoHeight = Math.min(quality.mVideoWidth, quality.mVideoHeight);
                }
                else {
                    mVideoWidth = Math.min(quality.mVideoWidth, quality.mVideoHeight);
                    mVideoHeight = Math.max(quality.mVideoWidth, quality.mVideoHeight);
                }

                Dictionary configCache = new Hashtable();
                // set data
                configCache.put("EXTRA_VIDEO_FILE_PATH", mVideoPathTmp);
                configCache.put("EXTRA_VIDEO_BIT_RATE", recordBitRate);
                configCache.put("EXTRA_VIDEO_FORMAT_WIDTH", mVideoWidth);
                configCache.put("EXTRA_VIDEO_FORMAT_HEIGHT", mVideoHeight);
                configCache.put("EXTRA_VIDEO_TYPE", mRecordType);

                // Audio extras are added only when in-game music is supported. Engine type 2 is
                // added only when the audio source type is 2 and the configured music engine name
                // matches the compared name without regard to case.
                if (DefaultSettings.getInstance().getSupportMusicInGame())
                {
                    AudioSource audioSource = new AudioSource(UserSettings.getBoolean(100008, false));

                    configCache.put("EXTRA_AUDIO_SOURCE", audioSource.type);

                    if (2 == audioSource.type
                            &&
                            TextUtils.equals("Wwise".toLowerCase(), DefaultSettings.getInstance().getMusicEngineInGame().toLowerCase()))
                    {
                        configCache.put("EXTRA_AUDIO_ENGINE_TYPE", 2);
                    }
                }

                if (null != mRTService)
                {
                    mRTService.startScreenRecord(configCache);
                }
                LogUtil.i(TAG, "prepareRecordEnv end");
            }
            catch (Exception exp)
            {
                LogUtil.e(TAG, exp.getMessage());
                // Any exception while building the settings or the path, or while starting the
                // service, is reported as code -7.
                dispatchResult(1, -7, "");
            }
        }
        // capture source 2: surface view
        else if(getCaptureSource() == 2) {
            if(null == mSRService) {
                mSRService = new SurfaceRecordService();
            }

            // The surface source skips the permission dialog. An empty intent only carries the
            // record extras into the same start path.
            handleActivityResult(111, Activity.RESULT_OK, new Intent());
        }
    }

    /**
     * Handles the screen capture permission result and starts recording.
     */
    @Override
    public void handleActivityResult (int requestCode, int resultCode, Intent data){

        LogUtil.v(TAG, "onActivityResult:resultCode=" + resultCode + ",data=" + data);

        // Only request code 111, the one used in prepareRecordEnv, is handled; any other code is
        // ignored.
        if (111 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // Reports 1003 before touching the intent if the codec library did not load.
                if(!MMCodecSdk.getInstance().isSystemLoadSuccess()) {
                    dispatchResult(1, 1003, "fail to start record");
                    return;
                }

                try {
                    // A record type of -1 means none was set, and it is reported as 1003.
                    if(mRecordType == -1) {
                        dispatchResult(1, 1003, "type is -1");
                        return;
                    }

                    //convert bitrate and size
                    int videoQuality = UserSettings.getInt(100001, 2);
                    VideoQuality quality = new VideoQuality(videoQuality);

                    //real video file
                    mVideoPathTmp = PathUtil.createVideoFilePathTmp(mRecordType);

                    int recordBitRate = MediaInfo.getBitRate(quality.mType);

                    int orientation = UserSettings.getInt(100022, 2);

                    if(orientation == 2) {
                        mVideoWidth = Math.max(quality.mVideoWidth, quality.mVideoHeight);
                        mVideoHeight = Math.min(quality.mVideoWidth, quality.mVideoHeight);
                    }
                    else {
                        mVideoWidth = Math.min(quality.mVideoWidth, quality.mVideoHeight);
                        mVideoHeight = Math.max(quality.mVideoWidth, quality.mVideoHeight);
                    }

                    // pass record parameters to the service
                    data.putExtra("com.rallaria.pandora.srp.media.record.RecordService.EXTRA_RESULT_CODE", resultCode);
                    // These names must match the keys ScreenRecordService.startRecord reads. That
                    // method turns a missing int into 0, and a missing audio source or engine type
                    // into 1.
                    data.putExtra("com.rallaria.pandora.srp.media.record.RecordService.EXTRA_VIDEO_FILE_PATH", mVideoPathTmp);
                    data.putExtra("com.rallaria.pandora.srp.media.record.RecordService.EXTRA_VIDEO_BIT_RATE", recordBitRate);
                    data.putExtra("com.rallaria.pandora.srp.media.record.RecordService.EXTRA_VIDEO_FORMAT_WIDTH", mVideoWidth);
                    data.putExtra("com.rallaria.pandora.srp.media.record.RecordService.EXTRA_VIDEO_FORMAT_HEIGHT", mVideoHeight);
                    data.putExtra("com.rallaria.pandora.srp.media.record.RecordService.EXTRA_VIDEO_TYPE", mRecordType);


                    if (DefaultSettings.getInstance().getSupportMusicInGame())
                    {
                        AudioSource audioSource = new AudioSource(UserSettings.getBoolean(100008, false));

                        data.putExtra("com.rallaria.pandora.srp.media.record.RecordService.EXTRA_AUDIO_SOURCE", audioSource.type);

                        if (2 == audioSource.type
                                &&
                                TextUtils.equals("Wwise".toLowerCase(), DefaultSettings.getInstance().getMusicEngineInGame().toLowerCase()))
                        {
                            data.putExtra("com.rallaria.pandora.srp.media.record.RecordService.EXTRA_AUDIO_ENGINE_TYPE", 2);
                        }
                    }

                    // If the bound service has not connected yet, no recording starts here,
                    // although the intent is still kept below.
                    if(null != mSRService)
                    {
                        mSRService.startRecord(data);
                    }

                    // Kept even when reuse is off, in which case stopRecord clears it. On a replay
                    // the same intent comes back and its extras are overwritten with fresh values.
                    mData = data;
                }
                catch (Exception exp) {
                    // A failure while building parameters or starting the service is logged with
                    // its stack trace and reported as -7.
                    LogUtil.e(TAG, exp.getMessage());
                    LogUtil.e(TAG, Log.getStackTraceString(exp));
                    dispatchResult(1, -7, "");
                }
            }
            else if(null != mSRListener) {
                mSRListener.onRecordResult(1,
                        -15,
                        "permission request cancel by user");
            }
        }
    }


    /**
     * stop recording
     */
    @Override
    public void stopRecord() {
        // For the screen source, the steps run in this order: stop the recording, drop the
        // permission unless reuse is on, release a bound service, then wait briefly.
        if(getCaptureSource() == 0) {
            if(null != mSRService) {
                mSRService.stopRecord();

                if(mIsReuseScreenPermission == false) {
                    mData = null;
                }
            }

            stopServiceIfNeed();

            // wait needs the monitor held, which is why the block is synchronized. It returns when
            // the lock is notified or after 100 ms, and an interruption is ignored.
            synchronized (MediaScreenEncoder.mSyncProjectReleaseLock) {
                try {
                    MediaScreenEncoder.mSyncProjectReleaseLock.wait(100);
                }
                catch (Exception exp) {

                }
            }
        }
        else if(getCaptureSource() == 1) {
            // Render-texture and surface services are discarded after stopping, so the next
            // prepareRecordEnv creates new ones.
            if(null != mRTService) {
                mRTService.stopScreenRecord();
                mRTService = null;
            }
        }
        else if(getCaptureSource() == 2) {
            if(null!= mSRService) {
                mSRService.stopRecord();
                mSRService = null;
            }
        }
    }

    @Override
    public void stopServiceIfNeed() {
        // Only the bound path, with both SDK levels above 28, is torn down here. A directly
        // constructed screen service stays for the next recording.
        if(null!=mSRService && mTargetSdkVer > ANDROID_P && android.os.Build.VERSION.SDK_INT > ANDROID_P) {
            mSRService.stopSelf();
            mGameAct.unbindService(mServiceConnection);
            mSRService = null;
        }
    }

    @Override
    public void resumeRecord(){
        // Pause, resume and post-render calls route the same way: sources 0 and 2 go to mSRService
        // and source 1 to mRTService. A missing service makes the call do nothing.
        if(getCaptureSource() == 0 ||
                getCaptureSource() == 2) {
            if (null != mSRService) {
                mSRService.resumeRecord();
            }
        }
        else if(getCaptureSource() == 1) {
            if(null != mRTService) {
                mRTService.resumeScreenRecord();
            }
        }
    }

    @Override
    public void pauseRecord(){
        if(getCaptureSource() == 0 ||
                getCaptureSource() == 2) {
            if (null != mSRService) {
                mSRService.pauseRecord();
            }
        }
        else if(getCaptureSource() == 1) {
            if(null != mRTService) {
                mRTService.pauseScreenRecord();
            }
        }
    }

    @Override
    public void onPostRender() {
        if(getCaptureSource() == 0 ||
                getCaptureSource() == 2) {
            if (null != mSRService) {
                mSRService.onPostRender();
            }
        }
        else if(getCaptureSource() == 1) {
            if(null != mRTService) {
                mRTService.onPostRender();
            }
        }
    }

    @Override
    public void setCaptureTexture(long texObject, int width, int height) {
        // Takes effect only while a render-texture service exists, that is after prepareRecordEnv
        // with source 1 and before stopRecord.
        if(null != mRTService) {
            mRTService.setCaptureTexture(texObject, width, height);
        }
    }
}
