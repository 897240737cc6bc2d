/*
 * Android service base for screen recording. It turns encoder and muxer callbacks into
 * "RecordStatus" events on EventCenter and into calls on one static OnRecordListener. Encoder
 * setup failures stop the recording and report code 1003. When muxing finishes, the output file is
 * checked, its duration is compared with a configured minimum, and type-2 output is moved out of
 * its TMP folder. Subclasses do the actual start, stop, pause and resume. Below API 34, onCreate
 * also puts the service in the foreground with a notification. Clients reach the instance through
 * RecordBinder, or start it with an intent carrying EXTRA_RESULT_CODE.
 */
package com.rallaria.pandora.srp.media.record;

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

import com.rallaria.pandora.srp.OnRecordListener;
import com.rallaria.pandora.srp.cache.DefaultSettings;
import com.rallaria.pandora.srp.event.Event;
import com.rallaria.pandora.srp.event.EventCenter;
import com.rallaria.pandora.srp.event.EventSource;
import com.rallaria.pandora.srp.util.VerifyVideoUtil;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.File;
import java.util.Timer;

import org.json.JSONObject;

public abstract class RecordService extends Service {
    private static final String TAG = "PSR RecordService";

    private static final int DEFAULT_MIN_DURATION = 2000;

    /**
     * EXTRA_RESULT_CODE 录屏 Intent resultCode
     */
    public static final String EXTRA_RESULT_CODE =
            "com.rallaria.pandora.srp.media.record.RecordService.EXTRA_RESULT_CODE";

    /**
     * EXTRA_TARGET_ACTIVITY 录屏权限申请时跳转的 activity
     */
    public static final String EXTRA_TARGET_ACTIVITY =
            "com.rallaria.pandora.srp.media.record.RecordService.EXTRA_TARGET_ACTIVITY";

    /**
     * EXTRA_VIDEO_BIT_RATE 录屏视频码率
     */
    public static final String EXTRA_VIDEO_BIT_RATE =
            "com.rallaria.pandora.srp.media.record.RecordService.EXTRA_VIDEO_BIT_RATE";

    /**
     * EXTRA_VIDEO_FILE_PATH 录屏文件存放路径
     */
    public static final String EXTRA_VIDEO_FILE_PATH =
            "com.rallaria.pandora.srp.media.record.RecordService.EXTRA_VIDEO_FILE_PATH";

    /**
     * EXTRA_VIDEO_FORMAT_HEIGHT 录屏视频高度
     */
    public static final String EXTRA_VIDEO_FORMAT_HEIGHT =
            "com.rallaria.pandora.srp.media.record.RecordService.EXTRA_VIDEO_FORMAT_HEIGHT";

    /**
     * EXTRA_VIDEO_FORMAT_WIDTH 录屏视频宽度
     */
    public static final String EXTRA_VIDEO_FORMAT_WIDTH =
            "com.rallaria.pandora.srp.media.record.RecordService.EXTRA_VIDEO_FORMAT_WIDTH";

    /**
     * EXTRA_VIDEO_TYPE 录屏视频类型
     */
    public static final String EXTRA_VIDEO_TYPE =
            "com.rallaria.pandora.srp.media.record.RecordService.EXTRA_VIDEO_TYPE";

    /**
     * EXTRA_RECORD_LISTENER 录屏结果回调接口
     */
    public static final String EXTRA_RECORD_LISTENER =
            "com.rallaria.pandora.srp.media.record.RecordService.EXTRA_RECORD_LISTENER";

    /**
     * EXTRA_AUDIO_SOURCE 录屏音频类型
     */
    public static final String EXTRA_AUDIO_SOURCE =
            "com.rallaria.pandora.srp.media.record.RecordService.EXTRA_AUDIO_SOURCE";

    /**
     * EXTRA_AUDIO_ENGINE_TYPE 接入游戏音频录制引擎类型
     */
    public static final String EXTRA_AUDIO_ENGINE_TYPE =
            "com.rallaria.pandora.srp.media.record.RecordService.EXTRA_AUDIO_ENGINE_TYPE";

    protected static OnRecordListener mSRListener;                  // 录屏结果监听接口
    protected static int              mDurationS;                   // 录屏文件最终时长(秒), 低于最小时长时视为失败

    protected MediaEncoder            mMediaEncoder;

    protected static Object                   sSync = new Object();

    protected static boolean                  mIsMuxerSuccess;

    protected Timer                           mTimer = null;

    /**
     * Minimum accepted length in milliseconds. It comes from DefaultSettings, falling back to
     * 2000, and is set in onCreate or in the Context constructor. It is compared in whole seconds
     * after dividing by 1000.
     */
    protected int                             mDefaultMinDurationMS;
    /**
     * Output type; -1 until it is set elsewhere. Only the value 2 makes OnMuxFinished move the
     * file out of its TMP directory.
     */
    protected int                             mType = -1;
    protected long                            mStartTime = 0L;

    /**
     * API level 34 (Android 14), used by onCreate to decide whether to enter the foreground there.
     */
    protected final int                       ANDROID_UPSIDE_DOWN_CAKE    = 34;

    protected MediaProjectionManager          mMediaProjectionManager;
    private RecordBinder                      mBinder;
    private MediaProjection                   mProjection;

    protected static MediaMuxerWrapper        mMuxer;

    /**
     * Encoder callbacks mapped to status events. A start success broadcasts 1002 and a failed
     * audio recording broadcasts 1004. Every setup failure broadcasts 1003, calls stopRecord and
     * then reports category 1 with code 1003 to the listener.
     */
    protected final MediaEncoder.MediaEncoderListener mMediaEncoderListener = new MediaEncoder.MediaEncoderListener() {
        @Override
        public void onStartSuccess() {
            LogUtil.i(TAG, "StartSuccess");
            broadcastSREvent(1002);
            if (mSRListener != null) {
                // The listener payload is JSON holding the start time in epoch milliseconds, for
                // example {"rts":1700000000000}.
                String rts = "{" + "\"rts\":" + System.currentTimeMillis() + "}";
                mSRListener.onRecordResult(1,
                        1002, rts);
            }
        }

        @Override
        public void onAudioRecordFail() {
            LogUtil.i(TAG, "onAudioRecordFail");
            broadcastSREvent(1004);
        }

        @Override
        public void onStopFail(MediaEncoder encoder) {
            // Only a screen encoder's stop failure broadcasts 1001, but the listener receives -911
            // for a stop failure of any encoder.
            if (encoder instanceof MediaScreenEncoder) {
                broadcastSREvent(1001);
            }
            LogUtil.i(TAG, "onStopFail:encoder=" + encoder);
            if (mSRListener != null) {
                mSRListener.onRecordResult(
                        2,
                        -911, "onStopFail");
            }
        }

        @Override
        public void onCreateVirtualDisplayFail() {
            LogUtil.i(TAG, "onCreateVirtualDisplayFail");
            broadcastSREvent(1003);
            // The recording is stopped before the listener is told, so a listener that reacts by
            // starting again finds the previous session already torn down.
            stopRecord();
            if (mSRListener != null) {
                mSRListener.onRecordResult(
                        1,
                        1003, "");
            }
        }

        @Override
        public void onCreateWindowSurfaceFail() {
            LogUtil.i(TAG, "onCreateWindowSurfaceFail");
            broadcastSREvent(1003);
            stopRecord();
            if (mSRListener != null) {
                mSRListener.onRecordResult(
                        1,
                        1003, "");
            }
        }

        @Override
        public void onGetGameEGLSurfaceFail() {
            LogUtil.i(TAG, "onGetGameEGLSurfaceFail");
            broadcastSREvent(1003);
            stopRecord();
            if (mSRListener != null) {
                mSRListener.onRecordResult(
                        1,
                        1003, "");
            }
        }

        @Override
        public void onGetDefaultDisplayFail() {
            LogUtil.i(TAG, "onGetDefaultDisplay");
            broadcastSREvent(1003);
            stopRecord();
            if (mSRListener != null) {
                mSRListener.onRecordResult(
                        1,
                        1003, "");
            }
        }

        @Override
        public void onInitializeDisplayFail() {
            LogUtil.i(TAG, "onInitializeDisplayFail");
            broadcastSREvent(1003);
            stopRecord();
            if (mSRListener != null) {
                mSRListener.onRecordResult(
                        1,
                        1003, "");
            }
        }

        @Override
        public void onCreateContextFail() {
            LogUtil.i(TAG, "onCreateContextFail");
            broadcastSREvent(1003);
            stopRecord();
            if (mSRListener != null) {
                mSRListener.onRecordResult(
                        1,
                        1003, "");
            }
        }

        @Override
        public void onCreateVulkanDisplayFail() {
            LogUtil.i(TAG, "RenderTexture not set correct,check setCaptureTexture");
            broadcastSREvent(1003);
            stopRecord();
            if (mSRListener != null) {
                mSRListener.onRecordResult(
                        1,
                        1003, "CreateVulkanDisplayFail");
            }
        }

        @Override
        public void onOffScreenSurfaceFail() {
            LogUtil.i(TAG, "onCreateWindowSurfaceFail");
            broadcastSREvent(1003);
            stopRecord();
            if (mSRListener != null) {
                mSRListener.onRecordResult(
                        1,
                        1003, "");
            }
        }
    };

    /**
     * 录屏 muxer 结束后回调, 校验文件并通知结果
     */
    protected final MediaMuxerWrapper.MediaMuxerListener mMediaMuxerListener = new MediaMuxerWrapper.MediaMuxerListener() {
        @Override
        public void OnMuxFinished(MediaMuxerWrapper muxer) {
            // Every exit path broadcasts exactly one event and, if a listener is set, reports one
            // category-2 result: 1000 for success, -18 if too short, -21 if the file fails
            // verification, or -911 if an exception is thrown.
            try {
                String dest;
                dest = muxer.getOutputPath();
                LogUtil.i(TAG, "duration : " + mDurationS + ", Default duration : " + mDefaultMinDurationMS / 1000);
                if (VerifyVideoUtil.verify(dest)) {
                    // Both sides are whole seconds. With the default 2000 ms the threshold is 2,
                    // so a 1-second file gets -18. A 2500 ms setting also gives 2, because integer
                    // division truncates.
                    if (mDurationS >= (mDefaultMinDurationMS / 1000)) {
                        // 类型 2 的文件先写在 TMP 目录下, 完成后移出该目录
                        if (mType == 2) {
                            // Removes every "TMP" + separator segment from the path, for example
                            // ".../TMP/a.mp4" becomes ".../a.mp4".
                            String toFile = dest.replace("TMP" + File.separator, "");
                            LogUtil.i(TAG, "fromFile" + ":" + dest + " <<< " + "toFile" + ":" + toFile);
                            File fromFile = new File(dest);
                            File toFile1 = new File(toFile);
                            // If the rename fails, dest keeps the TMP path, and that path is still
                            // reported as a success.
                            if (fromFile.renameTo(toFile1)) {
                                fromFile.delete();
                                dest = toFile;
                            }
                        }
                        // For type 2, dest holds the moved path by this point when the move
                        // succeeded, so the event and the listener JSON both carry the final location.
                        broadcastSREvent(1000, dest);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type", mType);
                        jsonObject.put("dest", dest);
                        if (mSRListener != null) {
                            mSRListener.onRecordResult(
                                    2,
                                    1000, jsonObject.toString());
                        }
                    } else {
                        // The file passed verification but is shorter than the minimum. The path
                        // still goes out with the 1001 event.
                        broadcastSREvent(1001, dest);
                        if (mSRListener != null) {
                            mSRListener.onRecordResult(2,
                                    -18, "duration less than " + mDefaultMinDurationMS + "ms");
                        }
                    }
                } else {
                    // VerifyVideoUtil rejected the output, so the path is broadcast with 1001 and
                    // the listener gets -21.
                    broadcastSREvent(1001, dest);
                    if (mSRListener != null) {
                        mSRListener.onRecordResult(
                                2, -21, "illegal files");
                    }
                }
            } catch (Exception e) {
                broadcastSREvent(1001, "");
                if (mSRListener != null) {
                    mSRListener.onRecordResult(
                            2,
                            -911, "get output path error:" + e.getMessage());
                }
            }

        }
    };

    /**
     * No-argument form, which is the constructor Android uses to create services. The projection
     * manager and the minimum duration are filled in later by onCreate.
     */
    public RecordService() {
        mBinder = new RecordBinder();
    }

    /**
     * Sets the projection manager and the minimum duration from the given context directly,
     * without relying on onCreate. It does not create the notification.
     */
    public RecordService(Context context) {
        mBinder = new RecordBinder();
        LogUtil.v(TAG, "RecordService start");
        mMediaProjectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mDefaultMinDurationMS = DefaultSettings.getInstance().getFreeRecordMinDuration(2000);
    }

    /**
     * Every status event goes out under the source "RecordStatus" with NORMAL rank. The optional
     * args, such as the output path, go out as the payload, which is an empty array when none are
     * given.
     */
    private void broadcastSREvent(int event, Object... arg) {
        EventCenter.notify(
                new EventSource("RecordStatus"),
                event,
                Event.EventRank.NORMAL,
                arg);
    }

    /**
     * The listener is static, so it is shared by all instances and a second call replaces the
     * first. Results go nowhere while it is null.
     */
    public static void setScreenRecordListener(OnRecordListener listener) {
        LogUtil.d(TAG, "setScreenRecordListener");
        mSRListener = listener;
    }

    protected void logVideoConfig(int videoBitRate,
                                  int videoWidth,
                                  int videoHeight,
                                  String videoFilePath) {
        LogUtil.i(TAG, "bitRate:" + videoBitRate +
                ",videoWidth:" + videoWidth +
                ",videoHeight:" + videoHeight +
                ",videoFilePath : " + videoFilePath);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.v(TAG, "RecordService start");
        mMediaProjectionManager = (MediaProjectionManager) this.getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        mDefaultMinDurationMS = DefaultSettings.getInstance().getFreeRecordMinDuration(2000);

        // API 34 以下在此创建前台通知
        if (Build.VERSION.SDK_INT < ANDROID_UPSIDE_DOWN_CAKE) {
            createNotificationChannel();
        }
    }

    /**
     * 接受录屏启动的 intent, 在 startService(Intent intent) 时生效
     * @param intent           录屏启动 intent
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only intents carrying EXTRA_RESULT_CODE start a recording; other start requests just
        // keep the service alive. START_NOT_STICKY means the system will not recreate the service
        // after killing it.
        if (intent.hasExtra(EXTRA_RESULT_CODE)) {
            startRecord(intent);
        }
        super.onStartCommand(intent, flags, startId);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also removes the foreground notification.
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients always get the same binder, created in the constructor.
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * 创建前台服务的通知
     */
    protected void createNotificationChannel() {
        // Builds the notification that startForeground needs. The channel and the notification
        // share the id "notification_id"; without a matching channel the notification would not be
        // posted on API 26+.
        Notification.Builder builder;
        builder = new Notification.Builder(this.getApplicationContext());
        Intent nfIntent = new Intent(this, RecordService.class);
        // Tapping the notification opens the app's launch activity. If the package has none, it
        // falls back to an intent for this service.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launchIntent != null) {
            nfIntent = launchIntent;
        }

        Resources resources = getResources();
        String smallIcon = "psr_notification_small_icon";
        // Resources are looked up by name at runtime, and getIdentifier returns 0 when a name is
        // missing. The > 0 checks below therefore skip any icon or text the host app does not
        // provide.
        int smallIconId = resources.getIdentifier(smallIcon, "drawable", getPackageName());
        String largeIcon = "psr_notification_large_icon";
        int largeIconId = resources.getIdentifier(largeIcon, "drawable", getPackageName());
        String contentText = "psr_notification_content";
        int contentTextId = resources.getIdentifier(contentText, "string", getPackageName());

        int flag = 0;
        // From Android 12 (S) a PendingIntent must declare whether it is mutable, so
        // FLAG_IMMUTABLE is set there. Older versions use 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_IMMUTABLE;
        }
        builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, flag))
                .setWhen(System.currentTimeMillis());
        if (smallIconId > 0) {
            builder.setSmallIcon(smallIconId);
        }
        if (largeIconId > 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), largeIconId));
        }
        if (contentTextId > 0) {
            builder.setContentText(resources.getString(contentTextId));
        }
        builder.setChannelId("notification_id");
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = new NotificationChannel("notification_id", "notification_name",
                NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(notificationChannel);
        Notification notification = builder.build();
        // Replaces all other notification defaults with sound only.
        notification.defaults = Notification.DEFAULT_SOUND;
        int id = 110;
        // Fixed id 110, so repeated calls update the same foreground notification.
        startForeground(id, notification);
    }

    /**
     * Returned by onBind so that bound clients can call startRecord, stopRecord and the other
     * methods directly on the running instance.
     */
    public class RecordBinder extends Binder {
        public RecordService getService() {
            return RecordService.this;
        }
    }

    /**
     * Called from onStartCommand only when the intent has EXTRA_RESULT_CODE. The other settings
     * are read from the same intent's extras.
     */
    public abstract void startRecord(Intent intent);

    public abstract void stopRecord();

    public abstract void pauseRecord();

    public abstract void resumeRecord();

    public abstract void onPostRender();
}
