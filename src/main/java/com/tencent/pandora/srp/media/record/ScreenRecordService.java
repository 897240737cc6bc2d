/*
 * Runs an Android foreground service that records the screen through a MediaProjection into a file
 * written by MediaMuxerWrapper, with an optional audio track. startScreenRecord builds the
 * projection, the muxer, a MediaScreenEncoder and, when an AudioRecorder initialises, a
 * MediaAudioEncoder, then starts a one-second Timer that counts recorded seconds. stopScreenRecord
 * tears these down, and the muxer later calls back into OnMuxFinished, which uses the counted
 * seconds to accept or reject the file. The muxer, listener and counter are static and every
 * start, stop, pause and resume runs under the shared sSync lock. Outcomes reach callers both as
 * EventCenter broadcasts and through the static OnRecordListener.
 */
package com.tencent.pandora.srp.media.record;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;

import com.tencent.pandora.srp.OnRecordListener;
import com.tencent.pandora.srp.cache.DefaultSettings;
import com.tencent.pandora.srp.event.Event;
import com.tencent.pandora.srp.event.EventCenter;
import com.tencent.pandora.srp.event.EventSource;
import com.tencent.pandora.srp.util.SRCommon;
import com.tencent.pandora.srp.util.log.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

@SuppressLint({"NewApi"})
public class ScreenRecordService extends Service {
    public static final String EXTRA_AUDIO_ENGINE_TYPE = "com.tencent.pandora.srp.media.record.ScreenRecordService.EXTRA_AUDIO_ENGINE_TYPE";
    public static final String EXTRA_AUDIO_SOURCE = "com.tencent.pandora.srp.media.record.ScreenRecordService.EXTRA_AUDIO_SOURCE";
    public static final String EXTRA_RECORD_LISTENER = "com.tencent.pandora.srp.media.record.ScreenRecordService.EXTRA_RECORD_LISTENER";
    public static final String EXTRA_RESULT_CODE = "com.tencent.pandora.srp.media.record.ScreenRecordService.EXTRA_RESULT_CODE";
    public static final String EXTRA_TARGET_ACTIVITY = "com.tencent.pandora.srp.media.record.ScreenRecordService.EXTRA_TARGET_ACTIVITY";
    public static final String EXTRA_VIDEO_BIT_RATE = "com.tencent.pandora.srp.media.record.ScreenRecordService.EXTRA_VIDEO_BIT_RATE";
    public static final String EXTRA_VIDEO_FILE_PATH = "com.tencent.pandora.srp.media.record.ScreenRecordService.EXTRA_VIDEO_FILE_PATH";
    public static final String EXTRA_VIDEO_FORMAT_HEIGHT = "com.tencent.pandora.srp.media.record.ScreenRecordService.EXTRA_VIDEO_FORMAT_HEIGHT";
    public static final String EXTRA_VIDEO_FORMAT_WIDTH = "com.tencent.pandora.srp.media.record.ScreenRecordService.EXTRA_VIDEO_FORMAT_WIDTH";
    public static final String EXTRA_VIDEO_TYPE = "com.tencent.pandora.srp.media.record.ScreenRecordService.EXTRA_VIDEO_TYPE";
    private static final int DEFAULT_MIN_DURATION = 2000;
    private static final String TAG = "PSR ScreenRecordService";
    // Seconds counted by the timer in startScreenRecord; it stops growing once the minimum
    // duration is reached, so it only answers whether the minimum was met.
    private static int mDurationS = 0;
    // Non-null exactly while a recording is active; startScreenRecord uses it to tell a start
    // request from a toggle that should stop.
    private static MediaMuxerWrapper mMuxer;
    private static OnRecordListener mSRListener;
    private static Object sSync = new Object();
    // Set true only after every start step succeeded; any exception leaves it false so the failure
    // is reported and the partial state is torn down.
    private static boolean mIsMuxerSuccess = false;
    private ScreenRecordBinder mBinder;
    private int mDefaultMinDurationMS;
    private MediaProjection mProjection;
    private MediaEncoder mMediaEncoder;
    private MediaProjectionManager mMediaProjectionManager;
    private Timer mTimer = null;
    private int mType = -1;

    public ScreenRecordService() {
        this.mBinder = new ScreenRecordBinder();
    }

    // Sets up the projection manager and minimum duration without calling
    // createNotificationChannel, so this instance never enters the foreground state that onCreate
    // sets up.
    public ScreenRecordService(Context context) {
        this.mBinder = new ScreenRecordBinder();
        LogUtil.v("PSR ScreenRecordService", "ScreenRecordService start");
        this.mMediaProjectionManager = (MediaProjectionManager)context.getSystemService("media_projection");
        this.mDefaultMinDurationMS = DefaultSettings.getInstance().getFreeRecordMinDuration(2000);
    }

    // Acts as a toggle: with no active muxer it reads the recording parameters from the intent and
    // starts, otherwise it stops the current recording.
    public void startScreenRecord(Intent intent) {
        synchronized(sSync) {
            String message = "";
            if (mMuxer == null) {
                mIsMuxerSuccess = false;
                int resultCode = intent.getIntExtra("com.tencent.pandora.srp.media.record.ScreenRecordService.EXTRA_RESULT_CODE", 0);
                String videoFilePath = intent.getStringExtra("com.tencent.pandora.srp.media.record.ScreenRecordService.EXTRA_VIDEO_FILE_PATH");
                int recordBitRate = intent.getIntExtra("com.tencent.pandora.srp.media.record.ScreenRecordService.EXTRA_VIDEO_BIT_RATE", 0);
                int frameWidth = intent.getIntExtra("com.tencent.pandora.srp.media.record.ScreenRecordService.EXTRA_VIDEO_FORMAT_WIDTH", 0);
                int frameHeight = intent.getIntExtra("com.tencent.pandora.srp.media.record.ScreenRecordService.EXTRA_VIDEO_FORMAT_HEIGHT", 0);
                int audioSource = intent.getIntExtra("com.tencent.pandora.srp.media.record.ScreenRecordService.EXTRA_AUDIO_SOURCE", 1);
                int audioEngineType = intent.getIntExtra("com.tencent.pandora.srp.media.record.ScreenRecordService.EXTRA_AUDIO_ENGINE_TYPE", 1);
                this.mType = intent.getIntExtra("com.tencent.pandora.srp.media.record.ScreenRecordService.EXTRA_VIDEO_TYPE", -1);
                LogUtil.i("PSR ScreenRecordService", "recordBitRate:" + recordBitRate + ",mVideoWidth:" + frameWidth + ",mVideoHeight:" + frameHeight + ", videoFilePath : " + videoFilePath);

                try {
                    // A projection left open by an earlier recording is stopped first;
                    // stopScreenRecord does not stop it, so only this path and onDestroy release
                    // it.
                    if (this.mProjection != null) {
                        this.mProjection.stop();
                        this.mProjection = null;
                        LogUtil.i("PSR ScreenRecordService", "mProjection is closed!");
                    }

                    // The same intent supplies the result code and the projection result data
                    // extras.
                    this.mProjection = this.mMediaProjectionManager.getMediaProjection(resultCode, intent);
                    if (this.mProjection == null) {
                        // Failure is reported and torn down only while mIsMuxerSuccess is false.
                        // It is reset at the start of each new recording.
                        if (!mIsMuxerSuccess) {
                            if (mSRListener != null) {
                                mSRListener.onRecordResult(1, 1003, "");
                            }

                            this.stopScreenRecord();
                        }
                        return;
                    }

                    DisplayMetrics metrics = SRCommon.getContext().getResources().getDisplayMetrics();
                    int density = metrics.densityDpi;
                    LogUtil.v("PSR ScreenRecordService", "startRecording:");
                    // Both encoders are constructed with mMuxer before prepare and startRecording
                    // are called on it.
                    mMuxer = new MediaMuxerWrapper(videoFilePath, this.mMediaMuxerListener);
                    this.mMediaEncoder = new MediaScreenEncoder(mMuxer, this.mMediaEncoderListener, this.mProjection, frameWidth, frameHeight, density, recordBitRate);
                    this.mMediaEncoder.start("GR-ScreenEncoder");
                    AudioRecorder audioRecord = null;
                    // The Wwise recorder is used only when the music-in-game setting is on and
                    // both audio source and engine type are 2. With the setting on and any other
                    // values, SystemAudioRecord is chosen, but its init returns false in that
                    // case, so recording continues without audio and event 1004 is broadcast.
                    if (DefaultSettings.getInstance().getSupportMusicInGame() && audioSource == 2 && audioEngineType == 2) {
                        audioRecord = new WwiseAudioRecorder();
                        LogUtil.i("PSR ScreenRecordService", "use wwise audio recorder");
                    }

                    if (audioRecord == null) {
                        audioRecord = new SystemAudioRecord();
                    }

                    // An audio init failure does not abort the recording; the recorder is stopped
                    // and released and only the video encoder feeds the muxer.
                    if (audioRecord.init()) {
                        (new MediaAudioEncoder(mMuxer, this.mMediaEncoderListener, audioRecord)).start("GR-AudioEncoder");
                    } else {
                        audioRecord.stop();
                        audioRecord.release();
                        if (this.mMediaEncoderListener != null) {
                            this.mMediaEncoderListener.onAudioRecordFail();
                        }
                    }

                    mMuxer.prepare();
                    mMuxer.startRecording();
                    // The counter is reset before the new timer starts so a previous recording's
                    // count cannot satisfy the minimum.
                    mDurationS = 0;
                    // Counts recorded seconds until the minimum duration is reached
                    this.mTimer = new Timer();
                    // Captured so a task of a replaced or cancelled timer can detect that it is
                    // stale.
                    final Timer timer = this.mTimer;
                    this.mTimer.schedule(new TimerTask() {
                        public void run() {
                            synchronized(ScreenRecordService.sSync) {
                                // A tick that was already waiting on sSync when its timer was
                                // cancelled would otherwise count toward a newer recording.
                                if (ScreenRecordService.this.mTimer != timer) {
                                    return;
                                }
                                ++ScreenRecordService.mDurationS;
                                // With the default 2000 ms the limit is 2, so the timer stops
                                // after the second tick. A minimum below 1000 ms gives a limit of
                                // 0, which any recording meets.
                                if (ScreenRecordService.mDurationS >= ScreenRecordService.this.mDefaultMinDurationMS / 1000) {
                                    timer.cancel();
                                    ScreenRecordService.this.mTimer = null;
                                }
                            }

                        }
                    }, 1000L, 1000L);
                    mIsMuxerSuccess = true;
                } catch (IOException ioException) {
                    message = ioException.getMessage();
                    LogUtil.e("PSR ScreenRecordService", "startScreenRecord:", ioException);
                } catch (Exception exception) {
                    message = exception.getMessage();
                    LogUtil.e("PSR ScreenRecordService", "mMediaProjection stop fail:" + exception.getMessage());
                } catch (Throwable throwable) {
                    message = throwable.getMessage();
                }

                // Every failure on the start path, including a thrown Throwable, is reported as
                // result 1003 with the exception message and then cleaned up through
                // stopScreenRecord.
                if (!mIsMuxerSuccess) {
                    if (mSRListener != null) {
                        mSRListener.onRecordResult(1, 1003, message);
                    }

                    this.stopScreenRecord();
                }
            } else {
                this.stopScreenRecord();
            }

        }
    }

    // Stops the muxer, which leads to OnMuxFinished, and cancels the duration timer; it is safe to
    // call when nothing is recording because each step checks for null.
    public void stopScreenRecord() {
        synchronized(sSync) {
            if (mMuxer != null) {
                mMuxer.stopRecording();
                mMuxer = null;
            }

            if (this.mMediaEncoder != null) {
                this.mMediaEncoder = null;
            }

            if (this.mTimer != null) {
                this.mTimer.cancel();
                this.mTimer = null;
            }

        }
    }

    // Pause and resume are forwarded to the muxer only while a recording is active and are ignored
    // otherwise.
    public void pauseScreenRecord() {
        synchronized(sSync) {
            if (mMuxer != null) {
                mMuxer.pauseRecording();
            }

        }
    }

    public void resumeScreenRecord() {
        synchronized(sSync) {
            if (mMuxer != null) {
                mMuxer.resumeRecording();
            }

        }
    }

    // Sends the event under the "RecordStatus" source; ids used here are 1000 finished, 1001
    // finished or stopped with failure, 1002 started, 1003 start failure and 1004 audio failure.
    private void broadcastSREvent(int eventId, Object... params) {
        EventCenter.notify(new EventSource("RecordStatus"), eventId, Event.EventRank.NORMAL, params);
    }

    // Static, so one listener receives results from every instance until it is replaced.
    public static void setScreenRecordListener(OnRecordListener listener) {
        LogUtil.d("PSR ScreenRecordService", "setScreenRecordListener");
        mSRListener = listener;
    }

    // Calls createNotificationChannel, which also puts the service into the foreground before any
    // recording starts.
    public void onCreate() {
        super.onCreate();
        LogUtil.v("PSR ScreenRecordService", "ScreenRecordService start");
        this.mMediaProjectionManager = (MediaProjectionManager)this.getSystemService("media_projection");
        this.mDefaultMinDurationMS = DefaultSettings.getInstance().getFreeRecordMinDuration(2000);
        this.createNotificationChannel();
    }

    // Only intents carrying a result code start a recording; a null intent, for example one
    // redelivered by the system, is ignored.
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("com.tencent.pandora.srp.media.record.ScreenRecordService.EXTRA_RESULT_CODE")) {
            this.startScreenRecord(intent);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    // Stops the recording first so the muxer is finalised, then stops the retained projection
    // under the same lock, and finally removes the foreground notification.
    public void onDestroy() {
        this.stopScreenRecord();
        synchronized(sSync) {
            if (this.mProjection != null) {
                this.mProjection.stop();
                this.mProjection = null;
            }
        }
        super.onDestroy();
        this.stopForeground(true);
    }

    public IBinder onBind(Intent intent) {
        return this.mBinder;
    }

    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    // Shared by the screen encoder and the audio encoder. The three surface and display failures
    // all broadcast 1003 and report onRecordResult(1, 1003).
    private final MediaEncoder.MediaEncoderListener mMediaEncoderListener = new MediaEncoder.MediaEncoderListener() {
        public void onStartSuccess() {
            LogUtil.i("PSR ScreenRecordService", "StartSuccess");
            ScreenRecordService.this.broadcastSREvent(1002, new Object[0]);
            if (ScreenRecordService.mSRListener != null) {
                ScreenRecordService.mSRListener.onRecordResult(1, 1002, "");
            }

        }

        public void onAudioRecordFail() {
            LogUtil.i("PSR ScreenRecordService", "onAudioRecordFail");
            ScreenRecordService.this.broadcastSREvent(1004, new Object[0]);
        }

        public void onStopFail(MediaEncoder encoder) {
            // Only a screen encoder failure is broadcast; an audio encoder stop failure is just
            // logged.
            if (encoder instanceof MediaScreenEncoder) {
                ScreenRecordService.this.broadcastSREvent(1001, new Object[0]);
            }

            LogUtil.i("PSR ScreenRecordService", "onStopFail:encoder=" + encoder);
        }

        public void onCreateVirtualDisplayFail() {
            LogUtil.i("PSR ScreenRecordService", "onCreateVirtualDisplayFail");
            ScreenRecordService.this.broadcastSREvent(1003, new Object[0]);
            if (ScreenRecordService.mSRListener != null) {
                ScreenRecordService.mSRListener.onRecordResult(1, 1003, "");
            }

        }

        public void onCreateWindowSurfaceFail() {
            LogUtil.i("PSR ScreenRecordService", "onCreateWindowSurfaceFail");
            ScreenRecordService.this.broadcastSREvent(1003, new Object[0]);
            if (ScreenRecordService.mSRListener != null) {
                ScreenRecordService.mSRListener.onRecordResult(1, 1003, "");
            }

        }

        public void onOffScreenSurfaceFail() {
            LogUtil.i("PSR ScreenRecordService", "onCreateWindowSurfaceFail");
            ScreenRecordService.this.broadcastSREvent(1003, new Object[0]);
            if (ScreenRecordService.mSRListener != null) {
                ScreenRecordService.mSRListener.onRecordResult(1, 1003, "");
            }

        }
    };
    private final MediaMuxerWrapper.MediaMuxerListener mMediaMuxerListener = new MediaMuxerWrapper.MediaMuxerListener() {
        public void OnMuxFinished(MediaMuxerWrapper mediaMuxer) {
            try {
                String outputPath = mediaMuxer.getOutputPath();
                LogUtil.i("PSR ScreenRecordService", "duration : " + ScreenRecordService.mDurationS + ", Default duration : " + ScreenRecordService.this.mDefaultMinDurationMS / 1000);
                // Example with the default minimum: stopping after 1.5 s leaves the counter at 1,
                // which is below the limit of 2, so the caller gets -18 "duration less than
                // 2000ms".
                if (ScreenRecordService.mDurationS >= ScreenRecordService.this.mDefaultMinDurationMS / 1000) {
                    if (ScreenRecordService.this.mType == 2) {
                        // Move the file out of the TMP directory
                        String toFile = outputPath.replace("TMP" + File.separator, "");
                        LogUtil.i("PSR ScreenRecordService", "fromFile:" + outputPath + " <<< toFile:" + toFile);
                        File file = new File(outputPath);
                        if (file.renameTo(new File(toFile))) {
                            file.delete();
                            outputPath = toFile;
                        }
                    }

                    ScreenRecordService.this.broadcastSREvent(1000, new Object[]{outputPath});
                    // The result string has the form {"type":mType,"dest":path}; a JSONException
                    // from put lands in the catch below as -911.
                    JSONObject json = new JSONObject();
                    json.put("type", ScreenRecordService.this.mType);
                    json.put("dest", outputPath);
                    if (ScreenRecordService.mSRListener != null) {
                        ScreenRecordService.mSRListener.onRecordResult(2, 1000, json.toString());
                    }
                } else {
                    ScreenRecordService.this.broadcastSREvent(1001, new Object[]{outputPath});
                    if (ScreenRecordService.mSRListener != null) {
                        ScreenRecordService.mSRListener.onRecordResult(2, -18, "duration less than " + ScreenRecordService.this.mDefaultMinDurationMS + "ms");
                    }
                }
            } catch (Exception e) {
                ScreenRecordService.this.broadcastSREvent(1001, new Object[]{""});
                if (ScreenRecordService.mSRListener != null) {
                    ScreenRecordService.mSRListener.onRecordResult(2, -911, "get output path error:" + e.getMessage());
                }
            }

        }
    };

    // Builds the foreground notification and starts the foreground state with id 110. Drawables
    // and text are looked up by name, and getIdentifier returns 0 when a name is absent, so each
    // missing resource is skipped. Tapping the notification opens the app's launcher activity, or
    // this service's intent when no launcher intent exists.
    private void createNotificationChannel() {
        Notification.Builder builder = new Notification.Builder(this.getApplicationContext());
        Intent nfIntent = new Intent(this, ScreenRecordService.class);
        Intent launchIntent = this.getPackageManager().getLaunchIntentForPackage(this.getPackageName());
        if (launchIntent != null) {
            nfIntent = launchIntent;
        }
        Resources resource = this.getResources();
        int smallIconId = resource.getIdentifier("psr_notification_small_icon", "drawable", this.getPackageName());
        int largeIconId = resource.getIdentifier("psr_notification_large_icon", "drawable", this.getPackageName());
        int notificationTextId = resource.getIdentifier("psr_notification_content", "string", this.getPackageName());
        builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, 0)).setWhen(System.currentTimeMillis());
        if (smallIconId > 0) {
            builder.setSmallIcon(smallIconId);
        }

        if (largeIconId > 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), largeIconId));
        }

        if (notificationTextId > 0) {
            builder.setContentText(resource.getString(notificationTextId));
        }

        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId("notification_id");
        }

        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager e = (NotificationManager)this.getSystemService("notification");
            // Importance 4 is NotificationManager.IMPORTANCE_HIGH; the channel id must match the
            // one set on the builder above.
            NotificationChannel notificationChannel = new NotificationChannel("notification_id", "notification_name", 4);
            e.createNotificationChannel(notificationChannel);
        }

        Notification notification = builder.build();
        // 1 is Notification.DEFAULT_SOUND.
        notification.defaults = 1;
        this.startForeground(110, notification);
    }

    // Bound clients use getService to call start, stop, pause and resume directly on this
    // instance.
    public class ScreenRecordBinder extends Binder {
        public ScreenRecordService getService() {
            return ScreenRecordService.this;
        }
    }
}
