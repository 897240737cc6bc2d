/*
 * Bridges the Google Play expansion-file (OBB) downloader to Unity. startDownObbExpansionFiles
 * records which Unity object and methods to call back, connects a client stub and starts the
 * download service if it is needed. Once the service connects, state and progress events come back
 * through the IDownloaderClient methods and are forwarded with UnitySendMessage. onStart and
 * onStop reconnect and release the stub. The remaining public methods pause or resume the
 * download, and check or locate the main expansion file for the installed versionCode.
 */
package com.tencent.lolm;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Messenger;
import android.util.Log;

import com.google.android.vending.custom.obbDownloaderService;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.unity3d.player.UnityPlayer;

public class OBBActivity extends lgameFeature implements IDownloaderClient {

    /**
     * Unity object that receives callbacks. It is set only when startDownObbExpansionFiles gets a
     * non-empty name, so a non-null callback name means this is set too.
     */
    private String _CBObject = null;
    private String _DownLoadStateChangedCB = null;
    private String _DownLoadProgressCB = null;

    /**
     * Shared instance returned by GetInstance. AddToMainActivity replaces it each time it runs.
     */
    private static OBBActivity selfInstance = null;
    /**
     * Created by startDownObbExpansionFiles and null until then, so onStart and onStop do nothing
     * before that call.
     */
    private IStub mDownloaderClientStub;
    /**
     * Proxy to the download service, set in onServiceConnected. Pause and continue requests are
     * dropped while it is null.
     */
    private IDownloaderService mRemoteService;
    private Activity _Activity;

    public OBBActivity(Activity mainActivity) {
        super();
        _Activity = mainActivity;
    }

    public static OBBActivity GetInstance(){
        // If nothing has registered an instance yet, one is built from the inherited mainActivity
        // and an error is logged.
        if(selfInstance == null){
            selfInstance = new OBBActivity(mainActivity);
            Log.e("lgame", "OBBActivity use too early");
        }
        return selfInstance;
    }
 
    public static void AddToMainActivity(Context context, Intent intent) {
        // Builds the instance from Unity's current activity, cast to lgameCustom, and registers it
        // there with AddFeatureClass.
        selfInstance = new OBBActivity((lgameCustom)UnityPlayer.currentActivity);
        ((lgameCustom)UnityPlayer.currentActivity).AddFeatureClass(selfInstance);
    }
 
    @Override
    public void onStart() {
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.connect(_Activity);
        }
    }
 
    @Override
    public void onStop() {
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.disconnect(_Activity);
        }
    }

    @Override
    public void onServiceConnected(Messenger m) {
        // Wraps the service messenger and allows downloads over mobile data. It then gives the
        // service this client's messenger so state and progress can come back. The stub is
        // non-null here because the connection is started from it.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        if(_DownLoadStateChangedCB != null){
            // The state integer is sent as decimal text, so 5 becomes "5".
            UnityPlayer.UnitySendMessage(_CBObject, _DownLoadStateChangedCB,String.valueOf(newState));
        }
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        if(_DownLoadProgressCB != null){
            // Fields are joined with "|" in this order: overall progress, overall total, time
            // remaining, current speed. For example: "1048576|4194304|30000|512.0".
            String info = String.format("%s|%s|%s|%s", progress.mOverallProgress,progress.mOverallTotal,progress.mTimeRemaining,progress.mCurrentSpeed);
            UnityPlayer.UnitySendMessage(_CBObject, _DownLoadProgressCB,info);
        }
    }


    public void requestPauseDownload(){
        if(mRemoteService != null){
            mRemoteService.requestPauseDownload();
        }
    }

    public void requestContinueDownload(){
        if(mRemoteService != null){
            mRemoteService.requestContinueDownload();
        }
    }

    public boolean expansionFilesDeliveredNvalidate(long fileSize, boolean deleteFileOnValidateFail){
        PackageInfo packageInfo;
        try{
            packageInfo = _Activity.getPackageManager().getPackageInfo(_Activity.getPackageName(), 0);
            // true selects the main expansion file name, not the patch file, for the installed
            // versionCode. doesFileExist compares the file's size with fileSize and, when
            // deleteFileOnValidateFail is true, deletes a file that doesn't match.
            String fileName = Helpers.getExpansionAPKFileName(_Activity, true, packageInfo.versionCode);
            return Helpers.doesFileExist(_Activity, fileName, fileSize, deleteFileOnValidateFail);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        // Reached only when the package lookup fails.
        return false;
    }

    public String GetObbSavePath() {
        try {
            PackageInfo pi = _Activity.getPackageManager().getPackageInfo(
                _Activity.getPackageName(), 0);

            String fileName = Helpers.getExpansionAPKFileName(_Activity ,true, pi.versionCode);
            // Full path where the downloader saves the main expansion file. An empty string means
            // the package lookup failed.
            return Helpers.generateSaveFileName(_Activity, fileName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public void startDownObbExpansionFiles(String CBObject, String DownLoadProgressCB, String DownLoadStateChangedCB){
        try {
            // Callback names change only when CBObject is non-empty, and a null or empty method
            // name keeps the earlier one. So a call with empty arguments leaves previous callbacks
            // in place.
            if(CBObject != null && CBObject.length() > 0){
                _CBObject = CBObject;

                if(DownLoadProgressCB != null && DownLoadProgressCB.length() > 0){
                    _DownLoadProgressCB = DownLoadProgressCB;
                }

                if(DownLoadStateChangedCB != null && DownLoadStateChangedCB.length() > 0){
                    _DownLoadStateChangedCB = DownLoadStateChangedCB;
                }
            }

            // Releases the stub from an earlier call before replacing it, so a repeated start
            // doesn't leave an old client connected.
            if (null != mDownloaderClientStub) {
                mDownloaderClientStub.disconnect(_Activity);
            }
            mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this , obbDownloaderService.class);
            mDownloaderClientStub.connect(_Activity);

            Intent i = _Activity.getIntent();
            // The notification intent relaunches this activity class with the original intent's
            // action and categories. NEW_TASK lets it start outside an activity, and CLEAR_TOP
            // reuses the running instance.
            Intent launchIntent = new Intent(_Activity,_Activity.getClass());
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launchIntent.setAction(i.getAction());
            if (i.getCategories() != null) {
                for (String category : i.getCategories()) {
                    launchIntent.addCategory(category);
                }
            }
            // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
            PendingIntent pendingIntent = PendingIntent.getActivity(_Activity, 0,launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Starts the service only when the expansion files still need downloading. This is the
            // call in the try block that can throw NameNotFoundException.
            DownloaderClientMarshaller.startDownloadServiceIfRequired(_Activity,pendingIntent,obbDownloaderService.class);

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("IDownloaderClient","StartDownObbExpansionFiles catch NameNotFoundException.");
            e.printStackTrace();
        }
    }
}
