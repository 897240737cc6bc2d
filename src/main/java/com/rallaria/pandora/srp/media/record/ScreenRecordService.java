/*
 * Records the screen through a MediaProjection into a muxed video file, either as a bound service
 * or as a plain object built with a Context. startRecord reads the parameters that
 * ScreenRecordManager put in the intent extras and replaces any earlier projection. It then
 * registers a callback for outside stops, creates the muxer, the screen encoder and an optional
 * audio encoder, and starts a seconds timer. Start, stop, pause, resume and destroy all hold the
 * shared sSync lock. stopRecord ends the recording but leaves the projection alive, and the next
 * startRecord or onDestroy stops it.
 */
package com.rallaria.pandora.srp.media.record;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.rallaria.pandora.srp.cache.DefaultSettings;
import com.rallaria.pandora.srp.cache.UserSettings;
import com.rallaria.pandora.srp.util.SRCommon;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class ScreenRecordService extends RecordService
{
    private static final String TAG = "PSR ScreenRecordService";

    private MediaProjectionManager mMediaProjectionManager;
    private MediaProjection mProjection;

    // callback reporting when the projection is stopped by another recorder
    private Object mMediaProjectionCB;

    /**
     * Used when the manager constructs the recorder itself, so the projection manager comes from
     * the given context.
     */
    public ScreenRecordService(Context context) {
        super(context);
        LogUtil.v(TAG, "ScreenRecordService start");

        mMediaProjectionManager = (MediaProjectionManager)context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    /**
     * No-argument form for the bound service; mMediaProjectionManager is then set in onCreate.
     */
    public ScreenRecordService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();

        mMediaProjectionManager = (MediaProjectionManager)getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    @Override
    public void onDestroy() {
        // The projection kept after stopRecord goes with the service.
        stopRecord();
        // stopRecord above has already unregistered the callback, so this stop does not reach the
        // onStop interruption report.
        synchronized (sSync) {
            if (this.mProjection != null) {
                this.mProjection.stop();
                this.mProjection = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public void startRecord(Intent intent) {
        synchronized (sSync) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                createNotificationChannel();
            }

            String errorInfo = "";
            // Starts only when no muxer exists. Calling startRecord while a recording is running
            // stops that recording instead, through the else branch.
            if (mMuxer == null) {
                // data
                int resultCode = intent.getIntExtra("com.rallaria.pandora.srp.media.record.RecordService.EXTRA_RESULT_CODE", 0);
                String videoFilePath = intent.getStringExtra("com.rallaria.pandora.srp.media.record.RecordService.EXTRA_VIDEO_FILE_PATH");
                int recordBitRate = intent.getIntExtra("com.rallaria.pandora.srp.media.record.RecordService.EXTRA_VIDEO_BIT_RATE", 0);
                int videoWidth = intent.getIntExtra("com.rallaria.pandora.srp.media.record.RecordService.EXTRA_VIDEO_FORMAT_WIDTH", 0);
                int videoHeight = intent.getIntExtra("com.rallaria.pandora.srp.media.record.RecordService.EXTRA_VIDEO_FORMAT_HEIGHT", 0);
                int audioSource = intent.getIntExtra("com.rallaria.pandora.srp.media.record.RecordService.EXTRA_AUDIO_SOURCE", 1);
                int audioEngineType = intent.getIntExtra("com.rallaria.pandora.srp.media.record.RecordService.EXTRA_AUDIO_ENGINE_TYPE", 1);
                mType = intent.getIntExtra("com.rallaria.pandora.srp.media.record.RecordService.EXTRA_VIDEO_TYPE", -1);

                LogUtil.i(TAG,"recordBitRate:" + recordBitRate + ",mVideoWidth:" + videoWidth + ",mVideoHeight:" + videoHeight + ", videoFilePath : " + videoFilePath);

                // Stays false unless every step through starting the muxer succeeds. Otherwise the
                // finally block reports 1003 with the caught message and calls stopRecord, which
                // re-enters sSync because Java monitors are reentrant. A null projection also ends
                // there, with an empty message.
                mIsMuxerSuccess = false;
                try
                {
                    // The previous projection survives stopRecord, so it is released here before a
                    // new one is requested. Its callback is removed first so that this stop is not
                    // reported as an interruption.
                    if(this.mProjection != null) {
                        if(this.mMediaProjectionCB != null) {
                            this.mProjection.unregisterCallback((MediaProjection.Callback) mMediaProjectionCB);
                            this.mMediaProjectionCB = null;
                        }

                        this.mProjection.stop();
                        this.mProjection = null;

                        LogUtil.i(TAG, "mProjection is closed!");
                    }

                    // get MediaProjection
                    this.mProjection = mMediaProjectionManager.getMediaProjection(resultCode, intent);
                    // Start time used by the onStop check. Example: an onStop 300 ms later is
                    // ignored, while one 2000 ms later reports 2 with code 1006.
                    mStartTime = System.currentTimeMillis();

                    if (mProjection != null) {

                        if(null == this.mMediaProjectionCB) {
                            this.mMediaProjectionCB = new MediaProjection.Callback() {
                                @Override
                                public void onStop() {
                                    super.onStop();

                                    long curTime = System.currentTimeMillis();
                                    long startTime = mStartTime;
                                    // ignore a stop that comes right after starting
                                    if(null != mSRListener && (curTime - startTime) > 500L) {
                                        mSRListener.onRecordResult(2,
                                                1006,
                                                "interrupted by other recorder");
                                    }
                                }
                            };

                            mProjection.registerCallback((MediaProjection.Callback)this.mMediaProjectionCB, null);
                        }

                        // display metrics
                        DisplayMetrics metrics = SRCommon.getContext().getResources().getDisplayMetrics();
                        int density = metrics.densityDpi;

                        // start capture reader
                        LogUtil.v(TAG, "startRecording:");
                        mMuxer = new MediaMuxerWrapper(videoFilePath, mMediaMuxerListener);

                        mMediaEncoder = new MediaScreenEncoder(mMuxer, mMediaEncoderListener, mProjection, videoWidth, videoHeight, density, recordBitRate);

                        mMediaEncoder.start("GR-ScreenEncoder");

                        AudioRecorder audioRecorder = null;

                        // Audio recorder choice: the engine-specific recorder is used only when
                        // in-game music is supported and both the audio source and the engine type
                        // are 2. Otherwise the system recorder is used when setting 100027
                        // (default true) is on.
                        if (DefaultSettings.getInstance().getSupportMusicInGame())
                        {
                            if (2 == audioSource && 2 == audioEngineType)
                            {
                                audioRecorder = new WwiseAudioRecorder();

                                LogUtil.i(TAG, "use wwise audio recorder");
                            }
                        }

                        if(UserSettings.getBoolean(100027, true) && null == audioRecorder)
                        {
                            audioRecorder = new SystemAudioRecord();
                        }

                        // A recorder that fails init is stopped and released, and
                        // onAudioRecordFail is called. The muxer is still prepared and started
                        // below.
                        if(null != audioRecorder && audioRecorder.init())
                        {
                            new MediaAudioEncoder(mMuxer, mMediaEncoderListener, audioRecorder).start("GR-AudioEncoder");
                        }
                        else {
                            if(null != audioRecorder)
                            {
                                audioRecorder.stop();
                                audioRecorder.release();
                            }

                            mMediaEncoderListener.onAudioRecordFail();
                        }

                        mMuxer.prepare();
                        mMuxer.startRecording();

                        mDurationS = 0;
                        // The local final copy lets the task compare itself with mTimer, so an
                        // older timer does not clear the field after a newer recording has
                        // replaced it.
                        final Timer timer = new Timer();
                        mTimer = timer;
                        mTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                mDurationS++;

                                // First tick at 1 s, then one every second, stopping once
                                // mDurationS reaches mDefaultMinDurationMS/1000 with integer
                                // division. For example, 3000 ms stops it after the third tick,
                                // and 2500 ms after the second.
                                if(mDurationS >= (mDefaultMinDurationMS/1000)) {
                                    timer.cancel();
                                    synchronized (sSync) {
                                        if (mTimer == timer) {
                                            mTimer = null;
                                        }
                                    }
                                }
                            }
                        }, 1000, 1000);

                        mIsMuxerSuccess = true;
                    }
                } catch (IOException ioe) {
                    // Every failure, including an Error, only records its message here for the
                    // report in the finally block.
                    errorInfo = ioe.getMessage();
                    LogUtil.e(TAG, "startScreenRecord:", ioe);
                }catch (Exception exp) {
                    errorInfo = exp.getMessage();
                    LogUtil.e(TAG, "mMediaProjection stop fail:" + exp.getMessage());
                }catch (Throwable exp) {
                    errorInfo = exp.getMessage();
                }finally {
                    if(!mIsMuxerSuccess) {
                        if(null != mSRListener)
                            mSRListener.onRecordResult(1,
                                    1003,
                                    errorInfo);
                        stopRecord();
                    }
                }
            }
            else {
                stopRecord();
            }
        }
    }

    @Override
    public void stopRecord() {
        synchronized (sSync) {
            // Only the callback is removed here. The projection itself stays until the next
            // startRecord or onDestroy stops it.
            if(this.mProjection != null) {
                if(this.mMediaProjectionCB != null) {
                    this.mProjection.unregisterCallback((MediaProjection.Callback) mMediaProjectionCB);
                    this.mMediaProjectionCB = null;
                }
            }

            // Recording is stopped through the muxer, and the encoder reference is only dropped.
            // Each step checks for null, so calling stopRecord twice or before any start does
            // nothing.
            if (mMuxer!= null) {
                mMuxer.stopRecording();
                mMuxer = null;
            }

            if (null != mMediaEncoder) {
                mMediaEncoder = null;
            }

            if(null != mTimer) {
                mTimer.cancel();
                mTimer = null;
            }
        }
    }

    @Override
    public void pauseRecord(){
        // Pause and resume act only while a muxer exists.
        synchronized (sSync) {
            if(mMuxer != null) {
                mMuxer.pauseRecording();
            }
        }
    }

    @Override
    public void resumeRecord(){
        synchronized (sSync) {
            if(mMuxer != null) {
                mMuxer.resumeRecording();
            }
        }
    }

    @Override
    public void onPostRender() {

    }
}
