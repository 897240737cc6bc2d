/*
 * Feature class that forwards activity lifecycle callbacks to native methods, but only after
 * SetInitialized sets the static isInitialized flag. Until then, onCreate only stores the activity
 * and the other lifecycle calls are dropped. Activity results and new intents are instead appended
 * as text to launchInfo. getBuildNumber reads the build number from the stored activity's
 * versionName.
 */
package com.tencent.lolm;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class RiotSDKActivity extends lgameFeature  {
    private final static String TAG = "riot-sdk-activity";
    private Activity mainActivity;
    /**
     * Gains one entry per early result or intent, each ending with ";". For example:
     * "action=android.intent.action.VIEW,data=null;".
     */
    private static String launchInfo = "";
    /**
     * Static, so it is shared by all instances. Once SetInitialized runs it stays true, since
     * nothing here clears it.
     */
    private static Boolean isInitialized = false;

    public static void SetInitialized(){
        isInitialized = true;
        Log.i(TAG, "RiotSDKActivity: SetInitialized called.");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Uses the mainActivity reached through lgameFeature. This class's own mainActivity field
        // hides that one, and the overload copies the activity into it.
        onCreate(lgameFeature.mainActivity, savedInstanceState);
    }

    /**
     * Stores the activity before the flag check, so getBuildNumber can use it even when native
     * onCreate is skipped.
     */
    protected void onCreate(Activity activity, Bundle savedInstanceState) {
        mainActivity = activity;
        if(isInitialized){
            onCreateNative(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        if(isInitialized) onStartNative();
    }

    @Override
    public void onRestart() {
        if(isInitialized) onRestartNative();
    }

    @Override
    public void onResume() {
        if(isInitialized) onResumeNative();
    }

    @Override
    public void onPause() {
        if(isInitialized) onPauseNative();
    }

    @Override
    public void onStop() {
        if(isInitialized) onStopNative();
    }

    @Override
    public void onDestroy() {
        if(isInitialized) onDestroyNative();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(isInitialized) onActivityResultNative(requestCode,resultCode,data);
        else {
            Log.w(TAG, "onActivityResultNative hasn't been initialized yet");
            // Results with null data are not recorded. Otherwise an entry such as
            // "requestCode=1,resultCode=-1,action=null,data=null;" is appended.
            if(data != null)
                launchInfo += String.format("requestCode=%s,resultCode=%s,action=%s,data=%s;",requestCode,resultCode,data.getAction(),data.getDataString());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if(isInitialized) onNewIntentNative(intent);
        else {
            Log.w(TAG, "onNewIntentNative hasn't been initialized yet");
            if(intent != null){
                launchInfo += String.format("action=%s,data=%s;",intent.getAction(),intent.getDataString());
            }
        }
    }

    public int getBuildNumber() {
        try {
            // The versionName is parsed as a number and truncated, so "12.7" gives 12. Returns 0
            // if the package lookup fails or the versionName is not a single number.
            return (int) Double.parseDouble(mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
            Log.e(TAG, "Error retrieving build number from version name in Android");
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Native counterparts of the lifecycle overrides. Each is called here only while isInitialized
     * is true.
     */
    public static native void onCreateNative(Bundle savedInstanceState);

    public static native void onStartNative();

    public static native void onRestartNative();

    public static native void onResumeNative();

    public static native void onPauseNative();

    public static native void onStopNative();

    public static native void onDestroyNative();

    public static native void onActivityResultNative(int requestCode, int resultCode, Intent data);

    public static native void  onNewIntentNative(Intent intent);
}
