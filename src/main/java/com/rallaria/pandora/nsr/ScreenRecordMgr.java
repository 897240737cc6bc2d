/*
 * Records the screen through Android's MediaProjection, mirroring frames onto a surface that
 * native code creates and encodes. Calls are expected in this order: setRecordListener, then
 * prepareRecordEnv, which checks disk space and opens the capture permission dialog. The activity
 * must then route its result to handleActivityResult, which obtains the projection, picks a temp
 * file path and calls startRecord. stopRecord tears down the virtual display, the projection and
 * the native encoder. Inherited fields hold the state these steps share: the wrapped listener, the
 * projection, the display, the record type and the temp path.
 */
package com.rallaria.pandora.nsr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.display.DisplayManager;
import android.media.projection.MediaProjectionManager;
import android.view.Surface;

import com.rallaria.pandora.srp.OnRecordListener;
import com.rallaria.pandora.srp.RecorderTypeMgr;
import com.rallaria.pandora.srp.cache.UserSettings;
import com.rallaria.pandora.srp.event.Event;
import com.rallaria.pandora.srp.event.EventCenter;
import com.rallaria.pandora.srp.event.EventSource;
import com.rallaria.pandora.srp.media.info.MediaInfo;
import com.rallaria.pandora.srp.media.info.VideoQuality;
import com.rallaria.pandora.srp.sdk.VideoCutAudioInfo;
import com.rallaria.pandora.srp.util.NDKHelper;
import com.rallaria.pandora.srp.util.PathUtil;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.File;

import org.json.JSONObject;

public class ScreenRecordMgr extends IRecorderProtocol {
    private static final String TAG = "PSR MediaProjectionMgr";
    /**
     * Used only in the constructor, to hand the storage paths to native code.
     */
    private NDKHelper mNdkHelper;

    /**
     * Posts a result code, with optional arguments, as a normal-rank event from the RecordStatus
     * source.
     */
    private void broadcastSREvent(int event, Object... args) {
        EventCenter.notify(new EventSource("RecordStatus"),
                event, Event.EventRank.NORMAL, args);
    }

    public ScreenRecordMgr(Activity activity) {
        super(activity);
        mNdkHelper = new NDKHelper(activity);
        mAct = activity;
        // Paths go to native code only when the native library is loaded; otherwise the recorder
        // is built without them and only an error is logged.
        if (NDKHelper.checkSOLoaded()) {
            File fileDir = activity.getExternalFilesDir("GameJoyRecorder");
            if (fileDir != null && (fileDir.exists() || fileDir.mkdir())) {
                // ignore
            } else {
                LogUtil.e(TAG, "make sure android.permission.XXX_EXTERNAL_STORAGE declared in AndroidManifest.xml");
            }
            String intFilesDir = activity.getFilesDir().getAbsolutePath();
            // If the external directory is null, both paths passed to native code are the internal
            // files directory; if it is non-null but could not be created, its path is still
            // passed.
            String extFilesDir = null != fileDir ? fileDir.getAbsolutePath() : intFilesDir;
            LogUtil.d(TAG, "fileDir : " + intFilesDir + ", extFileDir : " + extFilesDir);
            mNdkHelper.nativeSetSystemPath(activity, intFilesDir, extFilesDir);
        } else {
            LogUtil.e(TAG, "load so error");
        }
    }

    @Override
    public void setRecordListener(OnRecordListener listener) {

        // Each native callback is first broadcast by result code and then forwarded to the
        // caller's listener; only a finished file (state 2, result 1000, msg holding its path)
        // gets its message rewritten.
        mSRListener = new OnRecordListener() {
            @Override
            public void onRecordResult(int stateCode, int resultCode, String msg) {
                broadcastSREvent(resultCode);
                if (stateCode == 2
                        && resultCode == 1000) {
                    String fromFile = msg;
                    if (mRecordType == RecorderTypeMgr.TYPE_MANUAL) {
                        // Manual recordings leave the TMP folder by removing every
                        // TMP-plus-separator from the path, e.g. .../TMP/a.mp4 becomes .../a.mp4.
                        String toFile = fromFile.replace("TMP" + File.separator, "");
                        Logger.d("fromFile:" + fromFile + " <<< toFile:" + toFile);
                        File fromFd = new File(fromFile);
                        File toFd = new File(toFile);
                        boolean result = fromFd.renameTo(toFd);
                        if (!result) {
                            Logger.e("fail to modify file");
                        }
                        // The caller gets the target path only if the rename succeeded, otherwise
                        // the temp path where the file still is.
                        msg = result ? toFile : fromFile;
                    }

                    // A second 1000 event carries the path, and the listener then gets JSON
                    // holding type and dest; if building the JSON fails, it gets the bare path.
                    try {
                        broadcastSREvent(1000, msg);
                        JSONObject resp = new JSONObject();
                        resp.put("type", mRecordType);
                        resp.put("dest", msg);
                        msg = resp.toString();
                    } catch (Exception e) {
                        Logger.e(e.getMessage());
                    }
                }
                // The listener is dereferenced on every callback, so it must not be null.
                listener.onRecordResult(stateCode, resultCode, msg);
            }
        };
        nativeSetListener(mSRListener);
    }

    @Override
    public void prepareRecordEnv(int recordType) {
        // A missing listener is only logged and preparation continues.
        if (mSRListener == null) {
            LogUtil.e(TAG, "please setRecordListener first !!!");
        }

        // Low disk space ends preparation with state 1 and result -19, sent straight to the
        // wrapped listener.
        boolean eligible = super.isFreeDiskSpaceEnough();
        if (!eligible) {
            if (mSRListener != null) {
                mSRListener.onRecordResult(1, -19, "");
            }
            return;
        }

        MediaProjectionManager projectionMgr =
                (MediaProjectionManager) mAct.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent permissionIntent = projectionMgr.createScreenCaptureIntent();
        // Stored before the permission checks so that the completion wrapper and the temp path
        // chosen in handleActivityResult use this type.
        mRecordType = recordType;

        // If no activity can handle the capture intent, the request fails with -17 before anything
        // is launched.
        ResolveInfo permissionPageResolveInfo =
                mAct.getPackageManager().resolveActivity(permissionIntent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        if (permissionPageResolveInfo == null) {
            dispatchResult(1, -17, "unknown permission deny");
            return;
        }

        ActivityInfo permissionPageActivityInfo =
                permissionIntent.resolveActivityInfo(mAct.getPackageManager(), 0);
        if (permissionPageActivityInfo != null) {
            // Request code 111 must match the check in handleActivityResult.
            mAct.startActivityForResult(permissionIntent, 111);   // get permission, see handleActivityResult
        } else {
            dispatchResult(1, -17,
                    "cant pull media project permission dialog");
        }
    }

    @Override
    public void startRecord() {
        // Audio defaults to off and the quality flag to 2 when the caller never stored them.
        boolean audio = UserSettings.getBoolean(UserSettings.KEY_OPEN_AUDIO, false);
        int qualityFlag = UserSettings.getInt(UserSettings.KEY_QUALITY_FLAG, 2);
        VideoQuality videoQuality = new VideoQuality(qualityFlag);
        int bitrate = MediaInfo.getBitRate(videoQuality.mType);
        mVideoHeight = videoQuality.mVideoHeight;
        mVideoWidth = videoQuality.mVideoWidth;

        // will encode in c++ layer
        Surface surface = nativeStartRecord(mVideoWidth, mVideoHeight, bitrate, mVideoPathTmp, audio);
        // The native call relies on mVideoPathTmp set by handleActivityResult; a null surface is
        // only logged and no result reaches the listener.
        if (surface == null) {
            LogUtil.e(TAG, "surface is null");
            return;
        }
        int density = mAct.getResources().getDisplayMetrics().densityDpi;

        // display to this surface
        mDisplay = mMediaProjection.createVirtualDisplay("NSR_Capture_Screen",
                videoQuality.mVideoWidth, videoQuality.mVideoHeight,
                density, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface,
                null, null);
    }

    @Override
    public void pauseRecord() {
        nativePauseRecord();
    }

    @Override
    public void resumeRecord() {
        nativeResumeRecord();
    }

    /**
     * No texture capture happens here, because frames reach the encoder through the virtual
     * display.
     */
    @Override
    public void setCaptureTexture(long id, int rotation, int rotationPervious) {

    }

    @Override
    public void onPostRender() {
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A wrong request code and a missing listener both end here with the same log message.
        if (mSRListener == null || 111 != requestCode) {
            LogUtil.e(TAG, "please setRecordListener first !!!");
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            dispatchResult(1, -15, "user cancel permission request");
            return;
        }

        try {
            MediaProjectionManager projectionManager =
                    (MediaProjectionManager) mAct.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // release media project if we have already obtained
            if (mMediaProjection != null) {
                mMediaProjection.stop();
                mMediaProjection = null;
            }
            mMediaProjection = projectionManager.getMediaProjection(resultCode, data);
            // A fresh temp path is made for each session, based on the record type saved in
            // prepareRecordEnv.
            mVideoPathTmp = PathUtil.createVideoFilePathTmp(mRecordType);
            startRecord();
        } catch (Exception e) {
            // Any failure while getting the projection or starting is reported as -911 with the
            // exception message.
            LogUtil.e(TAG, e.getMessage());
            dispatchResult(1, -911, e.getMessage());
        }
    }

    @Override
    public void stopRecord() {
        // mDisplay is released but not cleared; the native stop runs only when a projection was
        // active, so a second stopRecord does not stop native code again.
        if (mDisplay != null) {
            mDisplay.release();
        }
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;

            nativeStopRecord();
        }
    }

    @Override
    public void generateMomentVideo(int preRecordTimeMS, String videoID) {
        super.generateMomentVideo(preRecordTimeMS, videoID);
    }

    private native void nativePauseRecord();

    private native void nativeResumeRecord();

    private native void nativeStopRecord();

    private native void nativeRelease();

    private native void nativeSetListener(OnRecordListener listener);

    private native Surface nativeStartRecord(int width, int height, int bitrate, String savePath, boolean hasAudio);

    private native int generateMomentVideo(VideoCutAudioInfo[] cutAudioInfos, CutMergeListener callback);


}
