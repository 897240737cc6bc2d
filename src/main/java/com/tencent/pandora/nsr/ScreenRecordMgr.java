/*
 * Records the screen through a MediaProjection whose virtual display mirrors into a Surface that
 * native code creates, and reports each native result through a wrapped listener. The calls must
 * come in this order: setRecordListener, then prepareRecordEnv, which opens the system capture
 * dialog with request code 111. Then handleActivityResult, which obtains the projection and a
 * temporary output path, then startRecord and stopRecord. The static mRecordType set in
 * prepareRecordEnv is read later by handleActivityResult and by the listener wrapper when a
 * recording ends. Every result is also broadcast on EventCenter under the source "RecordStatus".
 */
package com.tencent.pandora.nsr;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.display.DisplayManager;
import android.media.projection.MediaProjectionManager;
import android.util.DisplayMetrics;
import android.view.Surface;

import com.tencent.pandora.srp.OnRecordListener;
import com.tencent.pandora.srp.cache.UserSettings;
import com.tencent.pandora.srp.event.Event;
import com.tencent.pandora.srp.event.EventCenter;
import com.tencent.pandora.srp.event.EventSource;
import com.tencent.pandora.srp.media.info.MediaInfo;
import com.tencent.pandora.srp.media.info.VideoQuality;
import com.tencent.pandora.srp.sdk.VideoCutAudioInfo;
import com.tencent.pandora.srp.util.NDKHelper;
import com.tencent.pandora.srp.util.PathUtil;
import com.tencent.pandora.srp.util.log.LogUtil;

import java.io.File;

import org.json.JSONObject;

public class ScreenRecordMgr extends IRecorderProtocol {
    private final static String TAG = "PSR MediaProjectionMgr";

    private NDKHelper mNdkHelper;

    /**
     * Wraps the caller's listener so that each native result is broadcast first and, for a
     * finished recording, rewritten before it is forwarded. The wrapper is kept in mSRListener,
     * which prepareRecordEnv and handleActivityResult also call directly.
     */
    public void setRecordListener(final OnRecordListener listener) {
        mSRListener = new OnRecordListener() {
            public void onRecordResult(int eventID, int errorCode, String extraInfo) {
                // Each event, whatever its ID, is broadcast with only its error code and no
                // arguments.
                broadcastSREvent(errorCode);

                if (eventID == OnRecordListener.EVENT_ID_END_RECORD) {
                    // Code 1000 on END_RECORD is the success case; the code treats extraInfo here
                    // as the recorded file's path.
                    if (errorCode == 1000) {
                        String fromFile = extraInfo;
                        String toFile = fromFile;
                        // The rename runs only when the stored record type equals this constant's
                        // value, 2. For example, a type-1 recording keeps its TMP path as dest.
                        if (IRecorderProtocol.mRecordType == OnRecordListener.EVENT_ID_END_RECORD) {
                            // Every "TMP/" segment is removed, e.g.
                            // ".../GameJoyRecorder/TMP/a.mp4" becomes ".../GameJoyRecorder/a.mp4".
                            // A failed rename is logged, and dest stays the recorded path.
                            toFile = fromFile.replace("TMP"+ File.separator, "");

                            Logger.d("fromFile:" + fromFile + " <<< " + "toFile:" + toFile);
                            File mp4File = new File(fromFile);
                            if (!mp4File.renameTo(new File(toFile))) {
                                Logger.e("fail to modify file");
                                toFile = fromFile;
                            }
                        }
                        try {
                            // A second broadcast carries the final path as its argument.
                            broadcastSREvent(errorCode, toFile);

                            // extraInfo becomes {"type":..., "dest":...}, the shape
                            // ScreenRecordAssistant's wrapper reads with getInt("type") and
                            // getString("dest"). If building it throws, the plain path is
                            // forwarded instead, and that parse then fails and is only logged
                            // there.
                            JSONObject json = new JSONObject();
                            json.put("type", IRecorderProtocol.mRecordType);
                            json.put("dest", toFile);
                            extraInfo = json.toString();
                        } catch (Exception e) {
                            Logger.e(e.getMessage());
                        }
                    }
                }
                // Every event reaches the caller, successful or not, after the steps above.
                listener.onRecordResult(eventID, errorCode, extraInfo);
            }
        };

        // Native code receives the wrapper, not the raw listener, so it runs for each native
        // result.
        nativeSetListener(mSRListener);
    }

    /**
     * Varargs let the first broadcast carry no arguments and the second carry the path.
     */
    private void broadcastSREvent(int event, Object... args) {
        EventCenter.notify(new EventSource("RecordStatus"),
                                           event, Event.EventRank.NORMAL, args);
    }

    private native void nativeSetListener(OnRecordListener listener);
    private native Surface nativeStartRecord(int width, int height, int bitRate, String path, boolean inGameAudio);
    private native void nativeStopRecord();
    private native void nativePauseRecord();
    private native void nativeResumeRecord();
    private native void nativeRelease();
    private native int generateMomentVideo(VideoCutAudioInfo[] videoCutAudioInfoArray, CutMergeListener listener);

    /**
     * Passes the internal files directory and the external "GameJoyRecorder" directory to native
     * code. When getExternalFilesDir returns null, the internal directory is used for both. If the
     * native library is not loaded, no paths are set at all.
     */
    public ScreenRecordMgr(android.app.Activity act) {
        super(act);

        mNdkHelper = new NDKHelper(act);
        ScreenRecordMgr.this.mAct = act;
        if (NDKHelper.checkSOLoaded()) {
            File extFileDir = act.getExternalFilesDir("GameJoyRecorder");
            // This only logs. If the directory object is non-null but could not be created, its
            // path is still handed on below.
            if (extFileDir == null || (!extFileDir.exists() && !extFileDir.mkdir())) {
                LogUtil.e(TAG, "make sure android.permission.XXX_EXTERNAL_STORAGE " + "declared in AndroidManifest.xml");
            }

            String fileDir = act.getFilesDir().getAbsolutePath();
            String extFileDirStr = fileDir;
            if (extFileDir != null) {
                extFileDirStr = extFileDir.getAbsolutePath();
            }

            LogUtil.d(TAG, "fileDir : " + fileDir + ", extFileDir : " + extFileDirStr);
            mNdkHelper.nativeSetSystemPath(act, fileDir, extFileDirStr);
        } else {
            LogUtil.e(TAG, "load so error");
        }
    }

    /**
     * Stores the record type and opens the system screen-capture consent dialog. The outcome
     * arrives later in handleActivityResult, or at once as -17 on START_RECORD when no activity
     * can show the dialog.
     */
    @Override
    public void prepareRecordEnv(int recordType) {
        // setRecordListener must come first: this check only logs, and the second failure branch
        // below calls mSRListener without a null check.
        if (mSRListener == null) {
            LogUtil.e(TAG, "please setRecordListener first !!!");
        }

        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager)
                                  mAct.getSystemService(android.content.Context.MEDIA_PROJECTION_SERVICE);

        Intent permissionIntent = mediaProjectionManager.createScreenCaptureIntent();

        // This must be set before the dialog opens, because handleActivityResult builds the
        // temporary path from it and the end-of-record wrapper reads it.
        ScreenRecordMgr.mRecordType = recordType;

        ResolveInfo info = mAct.getPackageManager().resolveActivity(permissionIntent,
                                                                PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null) {
            if (mSRListener != null) {
                mSRListener.onRecordResult(OnRecordListener.EVENT_ID_START_RECORD,
                                                                -17,
                                               "unknown permission deny");
            }
            return;
        }

        // A second resolution, with flags 0, decides whether the dialog can be launched. Both
        // failures report -17, each with its own text.
        boolean showAppList = (permissionIntent.resolveActivityInfo(mAct.getPackageManager(), 0) != null);
        if (showAppList) {
            // Request code 111 is the only one handleActivityResult accepts.
            mAct.startActivityForResult(permissionIntent, 111);
        } else {
            mSRListener.onRecordResult(OnRecordListener.EVENT_ID_START_RECORD,
                                                            -17,
                                           "cant pull media project permission dialog");
        }
    }

    /**
     * Lets native code create the encoder's input Surface, which writes to mVideoPathTmp, then
     * mirrors the screen into it. It needs the mMediaProjection and mVideoPathTmp set by
     * handleActivityResult.
     */
    public void startRecord() {
        // Key 100008 is written by ScreenRecordAssistant.enableInGameAudio and 100001 by
        // setVideoQuality. Quality defaults to 2 when unset.
        boolean inGameAudio =  UserSettings.getBoolean(100008, false);

        int mType = UserSettings.getInt(100001, 2);

        VideoQuality resolution = new VideoQuality(mType);

        // Bit rate comes from the quality type, while width and height come from VideoQuality. The
        // same values size both the encoder and the virtual display below.
        int mBitrate = MediaInfo.getBitRate(resolution.mType);
        mVideoHeight = resolution.mVideoHeight;
        mVideoWidth = resolution.mVideoWidth;

        Surface surface = nativeStartRecord(mVideoWidth, mVideoHeight, mBitrate, mVideoPathTmp, inGameAudio);
        // Without a Surface no virtual display is created, and no error event is sent from here,
        // only a log line.
        if (surface == null) {
            LogUtil.e(TAG, "surface is null");
            return;
        }

        DisplayMetrics metrics = mAct.getResources().getDisplayMetrics();
        int densityDpi = metrics.densityDpi;
        // AUTO_MIRROR copies the screen's content into the encoder surface at the chosen
        // resolution, using the device's real density.
        mDisplay = mMediaProjection.createVirtualDisplay ("NSR_Capture_Screen",
                                                          resolution.mVideoWidth,
                                                          resolution.mVideoHeight,
                                                          densityDpi,
                                                          DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                                                          surface, null, null);
    }

    public void pauseRecord() {
        nativePauseRecord();
    }

    public void resumeRecord() {
        nativeResumeRecord();
    }

    /**
     * Turns the user's consent into a MediaProjection and a new temporary output path. Failures
     * are reported on START_RECORD as -15 when declined, or as -911 with the exception's message.
     */
    public void handleActivityResult (final int requestCode, final int resultCode, Intent data) {
        // A result for any other request code also ends here and is logged with the same message.
        if ((mSRListener == null) || (111 != requestCode)) {
            LogUtil.e(TAG, "please setRecordListener first !!!");
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            // user cancel or user deny
            mSRListener.onRecordResult (OnRecordListener.EVENT_ID_START_RECORD,
                                                                    -15,
                                        "user cancel permission request");
            return;
        }

        try {
                MediaProjectionManager mMediaProjectionManager = (MediaProjectionManager) mAct.getSystemService(android.content.Context.MEDIA_PROJECTION_SERVICE);

                // A projection left over from an earlier consent is stopped before it is replaced,
                // so at most one is held.
                if (mMediaProjection != null) {
                    mMediaProjection.stop();
                    mMediaProjection = null;
                }

                mMediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);

                // The temporary path depends on the record type stored by prepareRecordEnv.
                // startRecord writes there, and the end-record wrapper may move the file out of
                // TMP.
                mVideoPathTmp = PathUtil.createVideoFilePathTmp(mRecordType);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
            mSRListener.onRecordResult (OnRecordListener.EVENT_ID_START_RECORD,
                                                                -911,
                                                                e.getMessage());
        }
    }

    /**
     * Releases the virtual display first, so nothing more is drawn into the encoder surface, then
     * stops the projection. nativeStopRecord runs only while a projection is held, so a second
     * call does not stop native recording again.
     */
    public void stopRecord() {
        if (mDisplay != null) {
            mDisplay.release();
        }

        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
            nativeStopRecord();
        }
    }

    /**
     * Runs the base class step first, then passes the inherited mVideoCutAudioInfoArray to native
     * cutting and merging. The timeline that native code returns goes to handleTimeArray.
     */
    public void generateMomentVideo(final String videoPath) {
        super.generateMomentVideo(videoPath);
        CutMergeListener cutMergeListener = new CutMergeListener(){
            public void onCutMergeResult(long[][] timeline) {
                handleTimeArray(timeline);
            }
        };
        generateMomentVideo(mVideoCutAudioInfoArray, cutMergeListener);
    }
}
