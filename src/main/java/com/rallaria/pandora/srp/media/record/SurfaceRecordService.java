/*
 * Runs one screen recording at a time by wiring a muxer, a surface video encoder and an optional
 * audio encoder, with every public method guarded by the shared lock sSync. startRecord reads its
 * configuration from intent extras, builds the muxer and encoders, picks an audio recorder, then
 * prepares and starts the muxer and arms a one-second timer that counts mDurationS up to the
 * minimum duration. Calling startRecord while a muxer already exists stops the recording instead
 * of starting one. Any failure during setup reports result 1 with code 1003 to mSRListener and
 * then tears state down through stopRecord.
 */
package com.rallaria.pandora.srp.media.record;

import android.content.Intent;

import com.rallaria.pandora.srp.cache.DefaultSettings;
import com.rallaria.pandora.srp.cache.UserSettings;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class SurfaceRecordService extends RecordService {
    private static final String TAG = "PSR SurfaceRecordService";

    public SurfaceRecordService() {
        LogUtil.v(TAG, "SurfaceRecordService start");
        // The timer in startRecord divides this by 1000 to get whole seconds, so a value of 2000
        // means the timer stops after two ticks.
        mDefaultMinDurationMS = DefaultSettings.getInstance().getFreeRecordMinDuration(2000);
    }

    @Override
    public void startRecord(Intent intent) {
        synchronized (sSync) {
            // A non-null muxer means a recording is running, so this call acts as a toggle and
            // falls through to stopRecord.
            if (mMuxer == null) {
                String videoFilePath = intent.getStringExtra("com.rallaria.pandora.srp.media.record.RecordService.EXTRA_VIDEO_FILE_PATH");
                int videoBitRate = intent.getIntExtra("com.rallaria.pandora.srp.media.record.RecordService.EXTRA_VIDEO_BIT_RATE", 0);
                int width = intent.getIntExtra("com.rallaria.pandora.srp.media.record.RecordService.EXTRA_VIDEO_FORMAT_WIDTH", 0);
                int height = intent.getIntExtra("com.rallaria.pandora.srp.media.record.RecordService.EXTRA_VIDEO_FORMAT_HEIGHT", 0);
                int audioSource = intent.getIntExtra("com.rallaria.pandora.srp.media.record.RecordService.EXTRA_AUDIO_SOURCE", 1);
                // Both audio extras default to 1; the Wwise recorder is only chosen when each is
                // 2.
                int audioEngineType = intent.getIntExtra("com.rallaria.pandora.srp.media.record.RecordService.EXTRA_AUDIO_ENGINE_TYPE", 1);
                mType = intent.getIntExtra("com.rallaria.pandora.srp.media.record.RecordService.EXTRA_VIDEO_TYPE", -1);
                logVideoConfig(videoBitRate, width, height, videoFilePath);
                String error = "";
                // Cleared first so the finally block can tell whether every setup step completed.
                mIsMuxerSuccess = false;
                try {
                    LogUtil.v(TAG, "startRecording");
                    mMuxer = new MediaMuxerWrapper(videoFilePath, mMediaMuxerListener);
                    // for video capturing
                    mMediaEncoder = new MediaSurfaceEncoder(mMuxer, mMediaEncoderListener, width, height, videoBitRate);
                    mMediaEncoder.start("GR-SurfaceEncoder");
                    AudioRecorder audioRecord = null;
                    // Wwise capture is used only when in-game music support is on and the source
                    // and engine type are both 2; otherwise audioRecord stays null here.
                    if (DefaultSettings.getInstance().getSupportMusicInGame()) {
                        // wwise
                        if (audioSource == 2 && audioEngineType == 2) {
                            audioRecord = new WwiseAudioRecorder();
                            LogUtil.i(TAG, "use wwise audio recorder");
                        }
                    }
                    // With user setting 100027 on (default true), the microphone recorder becomes
                    // the fallback; if it is off and Wwise was not chosen, no audio is captured.
                    if (UserSettings.getBoolean(100027, true) && audioRecord == null) {
                        audioRecord = new SystemAudioRecord();
                    }
                    // A failed init stops and releases the recorder, then reports
                    // onAudioRecordFail while video recording still continues;
                    // SystemAudioRecord.init returns false whenever in-game music support is on,
                    // so that combination always lands here.
                    if (audioRecord != null && audioRecord.init()) {
                        // for audio capturing
                        new MediaAudioEncoder(mMuxer, mMediaEncoderListener, audioRecord).start("GR-AudioEncoder");
                    } else {
                        if (audioRecord != null) {
                            audioRecord.stop();
                            audioRecord.release();
                        }
                        mMediaEncoderListener.onAudioRecordFail();
                    }
                    // The muxer is prepared only after the encoders are created, and
                    // startRecording must follow prepare.
                    mMuxer.prepare();
                    mMuxer.startRecording();

                    // record params
                    mDurationS = 0;
                    // The timer is kept in a local so its task can compare it with mTimer and
                    // detect that it was replaced.
                    final Timer timer = new Timer();
                    mTimer = timer;
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            synchronized (sSync) {
                                // stopRecord or a later start sets mTimer to null or a new timer,
                                // so a stale task cancels itself instead of counting.
                                if (mTimer != timer) {
                                    timer.cancel();
                                    return;
                                }
                                ++mDurationS;
                                // Integer division: 2000 ms gives a limit of 2 and 2500 ms also
                                // gives 2; once reached, mDurationS keeps its value and mTimer is
                                // cleared.
                                if (mDurationS >= mDefaultMinDurationMS / 1000) {
                                    timer.cancel();
                                    mTimer = null;
                                }
                            }
                        }
                    }, 1000, 1000);
                    // Set only after the muxer started and the timer was armed, so any exception
                    // above leaves it false.
                    mIsMuxerSuccess = true;
                } catch (IOException ie) {
                    error = ie.getMessage();
                    LogUtil.e(TAG, "startSurfaceRecord:", ie);
                } catch (Exception e) {
                    error = e.getMessage();
                    LogUtil.e(TAG, "startSurfaceRecord stop fail:" + e.getMessage());
                } catch (Throwable t) {
                    // Throwables that are not Exceptions are not logged; their message is still
                    // passed to the listener.
                    error = t.getMessage();
                } finally {
                    if (!mIsMuxerSuccess) {
                        if (mSRListener != null) {
                            mSRListener.onRecordResult(1, 1003, error);
                        }
                        // stopRecord takes sSync again, which works because the same thread
                        // already holds it.
                        stopRecord();
                    }
                }
            } else {
                stopRecord();
            }
        }
    }

    @Override
    public void stopRecord() {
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

    @Override
    public void pauseRecord() {
        synchronized (sSync) {
            if (mMuxer != null) {
                // Pause and resume do nothing unless a muxer is running.
                mMuxer.pauseRecording();
            }
        }
    }

    @Override
    public void resumeRecord() {
        synchronized (sSync) {
            if (mMuxer != null) {
                mMuxer.resumeRecording();
            }
        }
    }

    @Override
    public void onPostRender() {
        synchronized (sSync) {
            // Render callbacks are only forwarded while a video encoder exists; after stopRecord
            // they are dropped.
            if (null != mMediaEncoder) {
                mMediaEncoder.onPostRender();
            }
        }
    }
}
