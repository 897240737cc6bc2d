/*
 * Hosts the Unity player in an Android activity and makes sure its native libraries are on disk
 * before it starts. In onCreate, a background thread checks a JSON asset list against files in
 * app_libs. On a full match Unity starts at once with that directory. Otherwise a splash video
 * plays, and its end or failure hands off to CopySoFilesRunnable on a single-thread executor,
 * after which onFinishSoFiles starts Unity or shows an exit dialog. Once started,
 * CheckUnityRunningRunnable polls each second until Unity runs, then hides the background. Deep
 * links, permissions, sharing, package queries and calendar events are also handled here.
 */
package com.tencent.lolm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tencent.LGameUnity.LGameUnityPlayer;
import com.tencent.league.wildrift.row.app.R;
import com.tencent.utils.RowFileUtils;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Registers its feature objects in the constructor so the inherited lifecycle forwarding reaches
 * them, and relies on the inherited mUnityPlayer, StartUnity, isPlatformListenerReady and lcdcs.
 */
public class lgame extends lgameCustom {
    private static final String TAG = "lgame";
    /**
     * Static, so the value passed to setUid is shared by every instance and can be read through
     * getAuid without one; it stays "unidentified" until set.
     */
    private static String guid = "unidentified";
    /**
     * Background overlay shown until Unity is running; its handler also runs each
     * CheckUnityRunningRunnable poll.
     */
    private FrameLayout mBkgRoot;
    private FrameLayout mUnityPlayerRoot;
    /**
     * Holds the splash video surface; its handler runs the UI-thread steps posted from the
     * background check in onCreate and from the video completion listener.
     */
    private FrameLayout mSplashVideoRoot;
    private TextView mStartTextView;
    private SurfaceView surfaceView;
    /**
     * Created in onCreate and released by either stopSplashVideo or onDestroy; both null the
     * field, so it is not released twice.
     */
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private volatile boolean isMediaPlayerPaused = false;
    /**
     * Native library directory, set by isSoFilesReady only when every listed file checks out, or
     * by onFinishSoFiles after a successful copy.
     */
    private String soFileDirPath = "";
    /**
     * Asset listing each expected library file with its name and byte size, read by
     * isSoFilesReady.
     */
    public final static String ASSETS_INFO_FILE_NAME = "oodle_compress_config.json";

    /**
     * Subdirectory of the app's private files directory that holds the prepared libraries.
     */
    public final static String CUSTOM_APP_LIBS_DIR = "app_libs";

    /**
     * Result codes read by onFinishSoFiles: only RET_CODE_OK starts Unity, and each of the other
     * three ends in an exit dialog.
     */
    public final static int RET_CODE_OK = 1;
    public final static int RET_CODE_NO_ENOUGH_SPACE = 2;
    public final static int RET_CODE_ABNORMAL_CONFIG_FILE = 3;
    public final static int RET_CODE_ABNORMAL_SO_FILES_DIR = 4;

    // 轮询直到Unity线程启动并运行，然后隐藏背景
    private Runnable CheckUnityRunningRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "CheckUnityRunningRunnable run");
            // Stage one waits for the Unity thread to exist; nothing is resumed yet, and the check
            // is reposted in 1000 ms.
            if (!UnityPlayer.IsUnityThreadStarted) {
                Log.i(TAG, "CheckUnityRunningRunnable !UnityPlayer.IsUnityThreadStarted");
                mBkgRoot.postDelayed(CheckUnityRunningRunnable, 1000);
                return;
            }
            Log.i(TAG, "CheckUnityRunningRunnable run mUnityPlayer.resume()");
            // Once the thread exists, resume and focus are pushed on every tick until
            // IsUnityRunning turns true, so they may run several times.
            mUnityPlayer.resume();
            mUnityPlayer.windowFocusChanged(true);
            if (!UnityPlayer.IsUnityRunning) {
                Log.i(TAG, "CheckUnityRunningRunnable run !UnityPlayer.IsUnityRunning");
                mBkgRoot.postDelayed(CheckUnityRunningRunnable, 1000);
                return;
            }
            Log.i(TAG, "CheckUnityRunningRunnable run addView");
            // Unity is running, so the overlay is removed and focus goes to the player; the
            // runnable is not reposted here, which ends the polling.
            mBkgRoot.setVisibility(View.GONE);
            mUnityPlayer.requestFocus();
        }
    };

    private GCloudActivity gcloudActivity;

    /**
     * Features are added before onCreate so each one is registered in time to receive the
     * forwarded onCreate; gcloudActivity is kept in a field for InitGCloud, while the other
     * feature lives only in the inherited list.
     */
    public lgame()
    {
        gcloudActivity = new GCloudActivity();

        this.AddFeatureClass(this.gcloudActivity);
        // Riot SDK Code
        RiotSDKActivity riotSdkActivity = new RiotSDKActivity();
        this.AddFeatureClass(riotSdkActivity);
        // End Of Riot SDK Code
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Broadcast limited to this app's own package by setPackage, sent as the activity is
        // created.
        Intent intent = new Intent();
        intent.setAction("com.cysavia.lgameFeature.create");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        Log.i(TAG, "onCreate222");
        this.handleRowUrlScheme(getIntent()); // row; deeplink schema
        setContentView(R.layout.row_small_activity_layout);
        mBkgRoot = findViewById(R.id.background_img_root);
        mUnityPlayerRoot = findViewById(R.id.unity_player_root);
        mSplashVideoRoot = findViewById(R.id.splash_video_root);
        mStartTextView = findViewById(R.id.progress_percent_text);
        surfaceView = findViewById(R.id.splash_video_view);
        surfaceHolder = surfaceView.getHolder();
        // Created up front so surfaceCreated can attach the display; the null check there covers a
        // player already released by stopSplashVideo or onDestroy.
        mediaPlayer = new MediaPlayer();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                Log.i(TAG, "surfaceHolder surfaceCreated");
                if(mediaPlayer != null) {
                    mediaPlayer.setDisplay(holder);
                } else {
                    Log.i(TAG, "surfaceHolder surfaceCreated but mediaPlayer == null");
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                Log.i(TAG, "surfaceHolder surfaceChanged");
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Log.i(TAG, "surfaceHolder surfaceDestroyed");
            }
        });

        // isSoFilesReady reads assets and disk, so it runs on a plain background thread; both
        // outcomes post back to the UI thread through mSplashVideoRoot before touching views or
        // Unity.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(isSoFilesReady()) {
                    Log.i(TAG, "So Files is Ready");
                    mSplashVideoRoot.post(new Runnable() {
                        @Override
                        public void run() {
                            mBkgRoot.setVisibility(View.GONE);
                            mSplashVideoRoot.setVisibility(View.GONE);
                            // getSoDirPath returns the app_libs path that isSoFilesReady just
                            // stored, unless the asset list was missing or empty, in which case
                            // the field keeps its initial value.
                            UnityPlayer.CustomNativeDirPath = getSoDirPath();
                            // Unity plays its own splash on this path, because the app's video is
                            // skipped.
                            needUnityPlaySplash = true;
                            // lgame.super is needed inside the anonymous class to reach the
                            // superclass StartUnity; the player is created first, then its main
                            // thread is started, then polling begins.
                            lgame.super.StartUnity(mUnityPlayerRoot);

                            mUnityPlayer.startUnityMainThread();
                            // 检测unity启动是否完成
                            mBkgRoot.postDelayed(CheckUnityRunningRunnable, 1000);
                        }
                    });
                } else {
                    Log.i(TAG, "So Files is not Ready");
                    // 开始解压缩
                    mSplashVideoRoot.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The app's own video covers the library preparation, so
                            // shouldUnityPlaySplash will report false from now on.
                            needUnityPlaySplash = false;
                            StartSplashVideoView();
                        }
                    }, 100);
                }
            }
        }).start();


    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "lgame onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "lgame onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "lgame onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "lgame onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "lgame onDestroy");
        // Skipped when stopSplashVideo has already released and nulled the player.
        if(mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.i(TAG, "lgame onRestart");
    }

    /**
     * Besides answering false, each call sets the static UnityPlayer.IsDefaultMode to false as a
     * side effect.
     */
    @Override
    public boolean isDefaultMode1()
    {
        UnityPlayer.IsDefaultMode = false;
        return false;
    }

    public String getSoDirPath() {
        Log.i(TAG, "getSoDirPath soFileDirPath = " + soFileDirPath);
        return soFileDirPath;
    }
    /**
     * Volatile so a write from a posted runnable is seen by whichever thread calls
     * shouldUnityPlaySplash.
     */
    private volatile boolean needUnityPlaySplash = true;
    public boolean shouldUnityPlaySplash()
    {
        Log.i(TAG, "shouldUnityPlaySplash needUnityPlaySplash = " + needUnityPlaySplash);
        return this.needUnityPlaySplash;
    }
    /**
     * Returns true only if, for every entry in the asset list, a file in app_libs named after the
     * entry with "_cp" removed exists and its length equals the listed size. For example, an entry
     * a_cp.so of size 1024 checks app_libs/a.so and fails if that file holds 1000 bytes.
     */
    private boolean isSoFilesReady() {
        List<AssetItem> decompressFileInfos = RowFileUtils.readJsonFileFromAsset(this, ASSETS_INFO_FILE_NAME);
        if(decompressFileInfos == null || decompressFileInfos.size() < 1) {
            // 如果初始化的时候json文件都取不到，那么就认为不需要解压缩
            Log.i(TAG, "isSoFilesReady decompressFileInfos == nul return true");
            return true;
        }
        boolean ret = true;
        File soFilesFile = new File(getFilesDir(), CUSTOM_APP_LIBS_DIR);
        String soFilePath = null;
        for (AssetItem decompressFileInfo : decompressFileInfos) {
            // replace removes every "_cp" in the name, not only a trailing one.
            soFilePath = soFilesFile.getAbsolutePath() + File.separator + decompressFileInfo.getName().replace("_cp", "");
            File soFile = new File(soFilePath);
            if(!soFile.exists() || soFile.length() != decompressFileInfo.getSize()) {
                Log.i(TAG, "isSoFilesReady file not ok filePath = " + soFilePath);
                // 只需要一个文件破损就重新解压缩
                ret = false;
                break;
            } else {
                Log.i(TAG, "isSoFilesReady file ok filePath = " + soFilePath);
            }
        }
        // The directory is recorded only on success, so a failed check leaves soFileDirPath for
        // onFinishSoFiles to fill.
        if(ret) {
            soFileDirPath = soFilesFile.getAbsolutePath();
        }
        return ret;
    }
    //Row, deeplink schema
    @Override
    public void onNewIntent(Intent intent) {
        Log.i(TAG, "row onNewIntent");
        super.onNewIntent(intent);
        this.handleRowUrlScheme(intent);
    }
    /**
     * Reads the link from a Bundle extra named "deeplink" that holds a string under the same key.
     * setIntent runs first, so getIntent returns this intent even when no link is present. While
     * isPlatformListenerReady is false, the link is queued in lcdcs as an OnUrlScheme entry
     * instead of being sent to the RootScripts object.
     */
    public void handleRowUrlScheme(Intent intent){
        Log.i("lgame-firebase", "handleRowUrlScheme");
        this.setIntent(intent);
        if(intent!=null){
            Bundle url_data = intent.getBundleExtra("deeplink");
            if(url_data!=null){
                String url = url_data.getString("deeplink");
                Log.i("lgame-firebase", String.valueOf(url));
                if(url!=null) {
                    if(isPlatformListenerReady){
                        UnityPlayer.UnitySendMessage("RootScripts", "OnUrlScheme", url);
                        Log.i(TAG, "onNewIntent UnitySendMessage " + url);
                    } else{
                        lgameCustomDataCache lcdc = new lgameCustomDataCache();
                        lcdc.funcName = "OnUrlScheme";
                        lcdc.data = url;
                        lcdcs.add(lcdc);
                        Log.i(TAG, "onNewIntent cache " + url);
                    }
                }
            }
        }
    }


    /**
     * Can be called from any thread, because gcloudActivity.InitOnCreate is always run on the UI
     * thread.
     */
    public void InitGCloud() {
        Log.i(TAG, "InitGCloud");
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "runOnUiThread InitGCloud");
                gcloudActivity.InitOnCreate();
            }
        });
    }

    /**
     * Asks only when the permission is not yet granted. The else belongs to the inner if, so
     * WRITE_CALENDAR asks for read and write together, while any other permission is asked alone;
     * every request uses request code 19.
     */
    public void RequestPermission(String s) {
        int permReadCV = ContextCompat.checkSelfPermission(this, s);
        if (permReadCV != PackageManager.PERMISSION_GRANTED)
            if (s.equals(Manifest.permission.WRITE_CALENDAR)) {
                String[] permArray = new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
                ActivityCompat.requestPermissions(this, permArray, 19);
            } else {
                String[] permArray = new String[]{s};
                ActivityCompat.requestPermissions(this, permArray, 19);
            }
    }

    // 返回值：1 已授权，0 未授权，2 已申请过且不再显示说明
    public int CheckPermission(String s) {
        Log.i(TAG, "CheckPermission" + s);

        // On API 30 or higher, by device or by target, any permission name containing
        // EXTERNAL_STORAGE is reported as granted without a check.
        if((GetAndroidSDKLevel() >= 30 || GetAndroidTargetSDKLevel() >= 30) && s.contains("EXTERNAL_STORAGE"))
            return 1;


        int result = ContextCompat.checkSelfPermission(this, s);
        if (result == PackageManager.PERMISSION_GRANTED)
        {
            return 1;
        }
        else if (result == PackageManager.PERMISSION_DENIED)
        {
            // The stored flag is keyed by the permission name and defaults to false, so before it
            // is set a denial returns 0 even when no rationale would be shown; with the flag set
            // and no rationale, the result is 2.
            SharedPreferences sp = super.GetSP();
            boolean isFirstAsked = sp.getBoolean(s, false);
            if(!ActivityCompat.shouldShowRequestPermissionRationale(this, s) &&
                    isFirstAsked) {
                return 2;
            }
            return 0;
        }
        return result;
    }

    /**
     * A null or empty name answers false without calling ActivityCompat.
     */
    public boolean CheckShouldShowRationale(String permission) {
        if(permission==null || permission.length()==0){
            return false;
        }
        return ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
    }

    /**
     * Opens the system chooser, with no title, for a plain-text send intent, started from the
     * given activity rather than this one.
     */
    public void ShareDeepLinkURL(String s, Activity activity) {
        Log.i(TAG, "ShareDeepLinkURL" + s);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, s);
        intent.setType("text/plain");

        Intent shareIntent = Intent.createChooser(intent, null);
        activity.startActivity(shareIntent);
    }

    /**
     * Any exception from getPackageInfo, such as one for an unknown package name, is treated as
     * not installed.
     */
    public boolean IsPackageInstalled(String packagename, Activity activity) {
        PackageInfo packageInfo;
        try {
            packageInfo = activity.getPackageManager().getPackageInfo(packagename, 1);
        } catch (Exception e) {
            packageInfo = null;
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    public boolean HasAnyMarketInstalled( String packagename, Activity activity){
        Intent intent = new Intent();
        intent.setData(Uri.parse("market://details?id=" + packagename));
        List<ResolveInfo> marketPkgInfoList = activity.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (marketPkgInfoList.size() == 0) { // no market
            return false;
        }
        return true;
    }

    /**
     * Instance method writing the static guid, so the value outlives this activity instance and is
     * visible to the static getAuid.
     */
    public void setUid(String uid) {
        guid = uid;
    }

    public static String getAuid() {
        return guid;
    }

    public LGameUnityPlayer getUnityPlayer()
    {
        return mUnityPlayer;
    }


    /**
     * Plays Video/Compliance/splash.mp4 from assets; whether it completes, errors or fails to
     * open, the flow moves on to stopSplashVideo and processSoFiles.
     */
    private void StartSplashVideoView() {
        Log.i(TAG, "StartSplashVideoView");
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Posted to mSplashVideoRoot so stopping the video and starting the copy run on
                // the UI thread.
                mSplashVideoRoot.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG,"StartSplashVideoView onCompletion" );
                        stopSplashVideo();
                        processSoFiles();
                    }
                });
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "mediaPlayer.setOnErrorListener onError! what = " + what);
                // Returning false makes MediaPlayer call the completion listener, so a playback
                // error still stops the video and starts processSoFiles.
                return false;
            }
        });
        AssetManager am = getAssets();
        AssetFileDescriptor assetFileDescriptor = null;
        try {
            assetFileDescriptor = am.openFd("Video/Compliance/splash.mp4");
            // The start offset and length are needed because an asset descriptor points into the
            // APK rather than at a standalone file.
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                    assetFileDescriptor.getStartOffset(),assetFileDescriptor.getLength());
            // prepare is synchronous and blocks the UI thread this runs on until the player is
            // ready to start.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            Log.e(TAG, "mediaPlayer.setDataSource error! " + e.getMessage());
            // 异常情况停止播放
            stopSplashVideo();
            processSoFiles();
        } finally {
            // MediaPlayer lets the caller close the descriptor once setDataSource returns, so it
            // is closed here whether or not playback started.
            if (assetFileDescriptor != null) {
                try {
                    assetFileDescriptor.close();
                } catch (IOException e) {
                    Log.e(TAG, "assetFileDescriptor close error! " + e.getMessage());
                }
            }
        }
    }

    /**
     * Nulling the field after release keeps onDestroy and surfaceCreated from touching a released
     * player.
     */
    private void stopSplashVideo() {
        Log.i(TAG, "stopSplashVideo");
        if(mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mSplashVideoRoot.setVisibility(View.GONE);
    }

    private void processSoFiles() {
        Log.i(TAG, "processSoFiles");
        // A fresh single-thread executor runs the copy off the UI thread; shutdown only refuses
        // new tasks, so the submitted CopySoFilesRunnable still runs to the end and the thread
        // then exits.
        ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
        singleThreadPool.submit(new CopySoFilesRunnable(this));
        singleThreadPool.shutdown();
    }

    /**
     * Takes the prepared directory and one of the RET_CODE values. Success with a non-empty path
     * stores it in soFileDirPath and UnityPlayer.CustomNativeDirPath, then starts Unity the same
     * way as the fast path in onCreate, but with needUnityPlaySplash left false.
     */
    public void onFinishSoFiles(String customNativeDirPath, int retCode) {
        Log.i(TAG, "onFinishSoFiles customNativeDirPath = " + customNativeDirPath + " retCode = " + retCode);
        if(retCode == RET_CODE_OK) {
            if(customNativeDirPath == null || customNativeDirPath.isEmpty()) {
                Log.e(TAG, "abnormal ret please check!!!");
                showSpaceAlertDialog(this, getString(R.string.apk_broken_need_reinstall));
                return;
            }
            Log.i(TAG, "onFinishSoFiles customNativeDirPath = " + customNativeDirPath);
            UnityPlayer.CustomNativeDirPath = customNativeDirPath;
            soFileDirPath = customNativeDirPath;
            super.StartUnity(mUnityPlayerRoot);
            mUnityPlayer.startUnityMainThread();
            // 检测unity启动是否完成
            mBkgRoot.postDelayed(CheckUnityRunningRunnable, 1000);
        } else {
            // Codes 3 and 4 ask for a reinstall and code 2 reports too little space; any other
            // code besides 1 shows nothing, and Unity is not started.
            if(retCode == RET_CODE_ABNORMAL_SO_FILES_DIR || retCode == RET_CODE_ABNORMAL_CONFIG_FILE) {
                showSpaceAlertDialog(this, getString(R.string.apk_broken_need_reinstall));
            }
            if(retCode == RET_CODE_NO_ENOUGH_SPACE) {
                // 提示空间不足弹窗，并退出app
                showSpaceAlertDialog(this, getString(R.string.no_enough_space_copy_and_decompress));
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the only way out is the OK button, which finishes every
     * activity in the task and kills the process; the log parameter is the message shown.
     */
    private void showSpaceAlertDialog(Context context, String log) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // 获取row_alertdialog_layout.xml视图
        View alertDialogView = LayoutInflater.from(context).inflate(R.layout.row_alertdialog_layout, null);
        TextView alertText = (TextView) alertDialogView.findViewById(R.id.alert_text);
        alertText.setText(log);
        builder.setView(alertDialogView);
        builder.setPositiveButton(context.getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishAffinity();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        builder.setCancelable(false);
        builder.show();
    }
    /**
     * Account strings handed to CalendarReminderUtils before each event insert.
     */
    private static final String CALENDARS_NAME = "com.cysavia.internal.wildrift.trunk";

    private static final String CALENDARS_ACCOUNT_TYPE = "Wild Rift";
    private static final String CALENDARS_ACCOUNT_NAME = "Wild Rift";
    private static final String CALENDARS_DISPLAY_NAME = "Wild Rift";

    /**
     * Adds nothing unless CheckPermission reports 1. The account strings are set before the insert
     * on each call, and any exception from either step is logged and not rethrown.
     */
    public void addCalendarEvent(String title, String description, long startTime, long endTime) {
        if(CheckPermission(Manifest.permission.WRITE_CALENDAR) != 1) // User Still not grant right calendar
        {
            Log.e("LGame", "Calendar permission not granted !");
        }
        else
        {
            try {
                CalendarReminderUtils.setCalendarAccountStrs(CALENDARS_NAME, CALENDARS_ACCOUNT_TYPE, CALENDARS_ACCOUNT_NAME, CALENDARS_DISPLAY_NAME);
                CalendarReminderUtils.addCalendarEvent(this, title, description, startTime, endTime);
            } catch (Exception e) {
                Log.e("LGame", "Calendar exception: " + e);
            }
        }
    }
}
