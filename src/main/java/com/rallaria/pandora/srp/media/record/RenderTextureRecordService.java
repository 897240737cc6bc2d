/*
 * Records rendered frames and optional audio into a single output file, and reports start, failure
 * and finish results both through a static OnRecordListener and as "RecordStatus" events.
 * startScreenRecord builds a muxer, a render-texture video encoder and possibly an audio encoder,
 * then starts muxing and a one-second timer that counts recorded seconds. The renderer feeds
 * frames through setCaptureTexture and onPostRender while recording runs. When muxing finishes,
 * the muxer listener compares the counted seconds with the minimum duration to decide between a
 * success result and a "too short" result. The muxer, lock, listener and second counter are
 * static, so they are shared by every instance of this service.
 */
package com.rallaria.pandora.srp.media.record;

import com.rallaria.pandora.srp.OnRecordListener;
import com.rallaria.pandora.srp.cache.DefaultSettings;
import com.rallaria.pandora.srp.cache.UserSettings;
import com.rallaria.pandora.srp.event.Event;
import com.rallaria.pandora.srp.event.EventCenter;
import com.rallaria.pandora.srp.event.EventSource;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.Dictionary;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RenderTextureRecordService {
    private static final String TAG = "PSR RenderTextureRecordService";
    private MediaRenderTextureEncoder mMediaEncoder;
    private static MediaMuxerWrapper mMuxer;
    /**
     * Guards the muxer, encoder and timer fields, so start, stop, pause, resume and the timer's
     * own cleanup don't interleave.
     */
    private static Object sSync = new Object();
    private static OnRecordListener mSRListener;
    private int mType = -1;
    private long mStartTime = 0;
    private static int mDurationS = 0;
    private Timer mTimer = null;
    /**
     * Minimum recording length in milliseconds, falling back to 2000 when no setting exists; it is
     * compared in whole seconds, so 2500 becomes a 2-second threshold.
     */
    private int mDefaultMinDurationMS = DefaultSettings.getInstance().getFreeRecordMinDuration(2000);
    private static final int DEFAULT_MIN_DURATION = 2000;
    private static boolean mIsMuxerSuccess = false;

    public void startScreenRecord(Dictionary dict) {
        LogUtil.e(TAG, " startScreenRecord ");
        // A second call while a muxer exists acts as a toggle: it stops the running recording
        // instead of starting another.
        synchronized (sSync) {
            if (mMuxer != null) {
                stopScreenRecord();
                return;
            }
            // Each required key must hold an Integer or String as cast; a missing numeric key
            // fails on unboxing with a NullPointerException before the try block, so no 1003
            // result is sent for it.
            mType = (int) dict.get("EXTRA_VIDEO_TYPE");
            mStartTime = System.currentTimeMillis();
            String outputFile = (String) dict.get("EXTRA_VIDEO_FILE_PATH");
            int bitrate = (int) dict.get("EXTRA_VIDEO_BIT_RATE");
            int width = (int) dict.get("EXTRA_VIDEO_FORMAT_WIDTH");
            int heigth = (int) dict.get("EXTRA_VIDEO_FORMAT_HEIGHT");
            int audioSource = 1;
            if (dict.get("EXTRA_AUDIO_SOURCE") != null) {
                audioSource = (int) dict.get("EXTRA_AUDIO_SOURCE");
            }
            int audioEngineType = 1;
            if (dict.get("EXTRA_AUDIO_ENGINE_TYPE") != null) {
                audioEngineType = (int) dict.get("EXTRA_AUDIO_ENGINE_TYPE");
            }
            String errorMsg = "";
            mIsMuxerSuccess = false;
            try {
                mMuxer = new MediaMuxerWrapper(outputFile, mMediaMuxerListener);
                mMediaEncoder = new MediaRenderTextureEncoder(mMuxer, mMediaEncoderListener, width, heigth, bitrate);
                mMediaEncoder.start("GR-RenderTextureEncoder");
                // The Wwise recorder is chosen only when in-game music is supported and both the
                // source and the engine type are 2. Otherwise the system recorder is used if user
                // setting 100027 (default true) allows it.
                AudioRecorder audioRecorder = null;
                if (DefaultSettings.getInstance().getSupportMusicInGame()) {
                    if (audioSource == 2) {
                        if (audioEngineType == 2) {
                            audioRecorder = new WwiseAudioRecorder();
                            LogUtil.i(TAG, "use wwise audio recorder");
                        }
                    }
                }
                if (UserSettings.getBoolean(100027, true)) {
                    if (audioRecorder == null) {
                        audioRecorder = new SystemAudioRecord();
                    }
                }
                // When no recorder is chosen or init fails, recording continues video-only. A
                // recorder that exists is stopped and released, and onAudioRecordFail broadcasts
                // 1004.
                if (audioRecorder != null && audioRecorder.init()) {
                    new MediaAudioEncoder(mMuxer, mMediaEncoderListener, audioRecorder).start("GR-AudioEncoder");
                } else {
                    if (audioRecorder != null) {
                        audioRecorder.stop();
                        audioRecorder.release();
                    }
                    mMediaEncoderListener.onAudioRecordFail();
                }

                mMuxer.prepare();
                mMuxer.startRecording();
                // Reset here because the counter is static and would otherwise carry seconds over
                // from the previous recording.
                mDurationS = 0;
                // counts recorded seconds until the minimum duration is reached
                final Timer timer = new Timer();
                mTimer = timer;
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mDurationS++;
                        // The counter stops once it reaches the threshold, so with the default
                        // 2000 ms it ends at 2 and only tells OnMuxFinished whether the minimum
                        // was reached, not the real length. A threshold under 1000 ms gives 0, and
                        // the first tick cancels the timer.
                        if (mDurationS >= mDefaultMinDurationMS / 1000) {
                            timer.cancel();
                            synchronized (sSync) {
                                // Clears the field only if it still points to this timer, so a
                                // newer recording's timer is never dropped.
                                if (mTimer == timer) {
                                    mTimer = null;
                                }
                            }
                        }
                    }
                }, 1000, 1000);
                // Set last so that any throw above leaves it false and the finally block reports
                // 1003 with the exception message, then tears down whatever was built.
                mIsMuxerSuccess = true;
            } catch (IOException e) {
                errorMsg = e.getMessage();
                LogUtil.e(TAG, "startRenderTextureRecord:", e);
            } catch (Exception e) {
                errorMsg = e.getMessage();
                LogUtil.e(TAG, "startRenderTextureRecord:", e);
            } catch (Throwable e) {
                errorMsg = e.getMessage();
            } finally {
                if (!mIsMuxerSuccess) {
                    if (mSRListener != null) {
                        mSRListener.onRecordResult(1, 1003, errorMsg);
                    }
                    stopScreenRecord();
                }
            }
        }
    }

    /**
     * Stops the muxer and drops the encoder and timer references. Each step is null-checked, so it
     * is a no-op when nothing is recording and can run from the failure callbacks below.
     */
    public void stopScreenRecord() {
        synchronized (sSync) {
            if (mMuxer != null) {
                mMuxer.stopRecording();
                mMuxer = null;
            }
            if (mMediaEncoder != null) {
                mMediaEncoder = null;
            }
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        }
    }

    public void resumeScreenRecord() {
        synchronized (sSync) {
            if (mMuxer != null) {
                mMuxer.resumeRecording();
            }
        }
    }

    public void pauseScreenRecord() {
        synchronized (sSync) {
            if (mMuxer != null) {
                mMuxer.pauseRecording();
            }
        }
    }

    /**
     * Publishes a status code with optional values such as the output path under the
     * "RecordStatus" source at NORMAL rank.
     */
    private void broadcastSREvent(int code, Object... values) {
        EventSource event = new EventSource("RecordStatus");
        EventCenter.notify(event, code, Event.EventRank.NORMAL, values);
    }

    public static void setScreenRecordListener(OnRecordListener listener) {
        mSRListener = listener;
    }

    /**
     * In the calls shown, a first argument of 1 to onRecordResult goes with start outcomes and 2
     * goes with finish or stop outcomes.
     */
    private final MediaEncoder.MediaEncoderListener mMediaEncoderListener = new MediaEncoder.MediaEncoderListener() {

        @Override
        public void onStartSuccess() {
            LogUtil.i(TAG, "StartSuccess");
            broadcastSREvent(1002);
            if (mSRListener != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // The start result carries the start time as epoch milliseconds under "rts".
                    jsonObject.put("rts", System.currentTimeMillis());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mSRListener.onRecordResult(1, 1002, jsonObject.toString());
            }
        }

        @Override
        public void onCreateContextFail() {
        }

        @Override
        public void onCreateWindowSurfaceFail() {
            LogUtil.i(TAG, "onCreateWindowSurfaceFail");
            broadcastSREvent(1003);
            stopScreenRecord();
            if (mSRListener != null) {
                mSRListener.onRecordResult(1, 1003, "");
            }
        }

        @Override
        public void onOffScreenSurfaceFail() {
            LogUtil.i(TAG, "onCreateWindowSurfaceFail");
            broadcastSREvent(1003);
            stopScreenRecord();
            if (mSRListener != null) {
                mSRListener.onRecordResult(1, 1003, "");
            }
        }

        @Override
        public void onInitializeDisplayFail() {

        }

        @Override
        public void onGetDefaultDisplayFail() {

        }

        @Override
        public void onCreateVulkanDisplayFail() {

        }

        @Override
        public void onGetGameEGLSurfaceFail() {

        }

        @Override
        public void onAudioRecordFail() {
            LogUtil.i(TAG, "onAudioRecordFail");
            broadcastSREvent(1004);
        }

        @Override
        public void onCreateVirtualDisplayFail() {
            LogUtil.i(TAG, "onCreateVirtualDisplayFail");
            broadcastSREvent(1003);
            stopScreenRecord();
            if (mSRListener != null) {
                mSRListener.onRecordResult(1, 1003, "");
            }
        }

        @Override
        public void onStopFail(MediaEncoder encoder) {
            // The 1001 event goes out only for screen encoders, but the listener always receives
            // (2, -911).
            if (encoder instanceof MediaScreenEncoder) {
                broadcastSREvent(1001);
            }
            LogUtil.i(TAG, "onStopFail:" + "encoder=" + encoder);
            if (mSRListener != null) {
                mSRListener.onRecordResult(2, -911, "onStopFail");
            }
        }
    };

    private final MediaMuxerWrapper.MediaMuxerListener mMediaMuxerListener = new MediaMuxerWrapper.MediaMuxerListener() {
        @Override
        public void OnMuxFinished(MediaMuxerWrapper mediaMuxerWrapper) {
            try {
                String outputPath = mediaMuxerWrapper.getOutputPath();
                LogUtil.i(TAG, "duration : " + mDurationS + ", Default duration : " + mDefaultMinDurationMS / 1000);
                // Success requires the timer to have counted up to the threshold. For example, a
                // recording stopped after one tick with a 2-second minimum reports -18 instead.
                if (mDurationS >= (mDefaultMinDurationMS / 1000)) {
                    // type 2 recordings are moved out of the TMP directory
                    if (mType == 2) {
                        // Removes the "TMP" directory segment, so ".../TMP/a.mp4" becomes
                        // ".../a.mp4". If the rename fails, the original TMP path is still
                        // reported.
                        String toFilePath = outputPath.replace("TMP" + File.separator, "");
                        LogUtil.i(TAG, "fromFile:" + outputPath + " <<< toFile:" + toFilePath);
                        File file = new File(outputPath);
                        File file2 = new File(toFilePath);
                        if (file.renameTo(file2)) {
                            file.delete();
                            outputPath = toFilePath;
                        }
                    }
                    broadcastSREvent(1000, outputPath);
                    JSONObject jobject = new JSONObject();
                    // The success payload holds the recording type and the final file path.
                    jobject.put("type", mType);
                    jobject.put("dest", outputPath);
                    if (mSRListener != null) {
                        mSRListener.onRecordResult(2, 1000, jobject.toString());
                    }
                } else {
                    broadcastSREvent(1001, outputPath);
                    if (mSRListener != null) {
                        mSRListener.onRecordResult(2, -18, "duration less than " + mDefaultMinDurationMS +"ms");
                    }
                }
            } catch (Exception e) {
                broadcastSREvent(1001, "");
                if (mSRListener != null) {
                    mSRListener.onRecordResult(2, -911, "get output path error:" + e.getMessage());
                }
            }
        }
    };

    /**
     * Copies the field to a local first, so a concurrent stopScreenRecord nulling it can't cause a
     * null dereference between the check and the call.
     */
    public void onPostRender() {
        MediaRenderTextureEncoder encoder = mMediaEncoder;
        if (encoder != null) {
            encoder.onPostRender();
        }
    }

    /**
     * Forwards the native EGL context handle and the texture size to the current encoder. When no
     * recording is active, the call is ignored.
     */
    public void setCaptureTexture(long eglCtx, int width, int height) {
        MediaRenderTextureEncoder encoder = mMediaEncoder;
        if (encoder != null) {
            encoder.setCaptureTexture(eglCtx, width, height);
        }
    }
}
