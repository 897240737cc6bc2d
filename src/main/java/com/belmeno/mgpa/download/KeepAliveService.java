/*
 * Keeps the app process alive as a foreground service by showing one low-importance notification
 * whose title and icon can be changed later. The binder methods, onCreate and onStartCommand all
 * go through prepareAndStartForeground. That method creates the notification manager and channel
 * on first use, builds the notification, and promotes the service only once, tracked by
 * mIsStartForeground. A start intent can change the title or icon by re-posting the same
 * notification id. hideNotification leaves the foreground and cancels that id on task removal, on
 * destroy, or when a client asks through the binder.
 */
package com.belmeno.mgpa.download;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.belmeno.mgpa.gradish.LogTagConfig;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.EngineUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;

public class KeepAliveService extends Service
{
    private static final String TAG = LogTagConfig.tagPrefix + "_KeepAliveService";
    private static final String DOWNLOAD_CHANNEL = "game_keepAlive";
    private static final int    NOTIFY_ID     = 103;
    public static final  String STATE_TITLE   = "update_title";
    public static final  String STATE_ICON    = "update_icon";

    private NotificationManager mNotificationManager;
    private String               mNotificationTitle  = "";
    private int                  mNotificationIcon   = 0;
    /**
     * Read through the binder from client code and written by lifecycle callbacks, so it is
     * volatile; it becomes true only after a startForeground call succeeds.
     */
    private volatile boolean     mIsStartForeground  = false;

    /**
     * Class for clients to access.
     */
    public class KeepAliveServiceLocalBinder extends Binder
    {
        /**
         * Stores the title and icon, then tries to enter the foreground; if the service is already
         * in the foreground the promotion is skipped, so the new values are only kept for the next
         * notification built.
         */
        public void bringServiceToForeground(String title, int icon)
        {
            Log.d(TAG, "[bringServiceToForeground]: " + title);
            mNotificationTitle = title;
            mNotificationIcon = icon;
            prepareAndStartForeground();
        }

        public void stopForeground()
        {
            Log.d(TAG, "[stopForeground]: ");
            // Leaves the foreground and cancels the notification, but does not stop the service
            // itself.
            hideNotification();
        }

        public boolean isStartForeground() {
            return mIsStartForeground;
        }
    }

    public KeepAliveService()
    {
    }

    /**
     * 获取游戏当前的Activity，取不到时使用启动Activity
     */
    private Class<?> getGameCurrentActivity() {
        // Prefers the class of the engine's current main activity so a tap returns to it, and
        // falls back to the launcher activity when there is none.
        Activity topActivity = EngineUtil.getGameMainActivity();
        if (topActivity != null) {
            return topActivity.getClass();
        }
        return AppUtil.getLauncherActivity();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Each bind gets a fresh binder; it holds no state of its own and acts on this service's
        // fields.
        return new KeepAliveServiceLocalBinder();
    }

    @Override
    public void onCreate()
    {
        // Uses the app's own icon as the default so the first notification has a valid small icon
        // before any client supplies one.
        mNotificationIcon = getApplicationContext().getApplicationInfo().icon;
        prepareAndStartForeground();
    }

    private void hideNotification() {
        // Foreground state is dropped first; cancel then also removes the same id when it was
        // posted through notify without a successful foreground promotion.
        safeStopForeground();
        if (mNotificationManager != null) {
            mNotificationManager.cancel(NOTIFY_ID);
        }
    }

    @Override
    public void onDestroy()
    {
        hideNotification();
    }

    private void prepareAndStartForeground() {
        // 准备通知服务
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(DOWNLOAD_CHANNEL, DOWNLOAD_CHANNEL, NotificationManager.IMPORTANCE_LOW);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        Notification notification = prepareNotification();
        // A failed build is retried once; if it fails again, safeStartForeground receives null and
        // skips the promotion.
        if(notification == null) {
            notification = prepareNotification();
        }
        safeStartForeground(NOTIFY_ID, notification);
    }

    private Notification prepareNotification() {
        try {
            Notification.Builder builder = new Notification.Builder(this, DOWNLOAD_CHANNEL);
            // Auto-cancel removes the notification when it is tapped; the group key reuses the
            // channel id, and this entry is not a group summary.
            builder.setAutoCancel(true)
                    .setSmallIcon(mNotificationIcon)
                    .setContentTitle(mNotificationTitle);
            Class<?> cls = getGameCurrentActivity();
            if (cls != null) {
                // 点击该通知需要跳转到的Activity
                Intent resultIntent = new Intent(this, cls);
                // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);
                builder.setContentIntent(resultPendingIntent);
            }
            builder.setGroupSummary(false);
            builder.setGroup(DOWNLOAD_CHANNEL);
            return builder.build();
        } catch (Exception e) {
            // Any build failure, including one from resolving the target activity, returns null
            // for the caller to handle.
            LogUtil.d(TAG, "prepare notification exception, ple try it again!");
        }
        return null;
    }

    /**
     * method that starts the service to the foreground once, skipping a
     * null notification and swallowing any failure.
     *
     * @param id           notification id
     * @param notification notification that service show
     */
    private void safeStartForeground(int id, Notification notification) {
        // Makes promotion idempotent: repeated calls from onCreate, onStartCommand and the binder
        // do nothing once the service is in the foreground.
        if (mIsStartForeground) {
            return;
        }

        if (notification == null) {
            LogUtil.e(TAG, "notification is null to skip startForeground.");
            return;
        }

        try {
            // On API 34 and later a foreground service type must be passed; data sync is used
            // here, and the manifest must declare the same type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                //兼容到android14
                startForeground(id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            } else {
                startForeground(id, notification);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        }
        mIsStartForeground = true;
    }

    /**
     * method used to safe stop the service from foreground
     */
    private void safeStopForeground() {
        if (mIsStartForeground) {
            // Passing true also removes the notification tied to the foreground state.
            stopForeground(true);
            mIsStartForeground = false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Runs before the extras are read, so the manager exists for updateNotification and every
        // start request tries promotion first.
        prepareAndStartForeground();
        if (intent != null) {
            try {
                // A missing extra gives a null title and icon 0; the previous values are not kept.
                mNotificationTitle = intent.getStringExtra(STATE_TITLE);
                mNotificationIcon = intent.getIntExtra(STATE_ICON, 0);
                updateNotification();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d(TAG, "onStartCommand create notification exception!");
            }
        }

        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Swiping the app away removes the notification and ends the service.
        hideNotification();
        stopSelf();
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        // Called when the time limit for the foreground service type is reached; stopping here
        // ends the service.
        super.onTimeout(startId, fgsType);
        stopSelf();
    }

    private boolean hasNotificationPermission() {
        // Assumes mNotificationManager is set; its only caller, updateNotification, runs after
        // prepareAndStartForeground.
        return mNotificationManager.areNotificationsEnabled();
    }

    private void updateNotification() {
        // Skips silently when the user has disabled notifications; posting under the same id
        // replaces the foreground notification in place.
        if (hasNotificationPermission()) {
            Notification notification = prepareNotification();
            if (notification != null) {
                mNotificationManager.notify(NOTIFY_ID, notification);
            }
        }
    }
}
