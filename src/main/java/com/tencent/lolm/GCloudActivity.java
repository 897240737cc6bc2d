/*
 * Hosts the game's activity on top of lgameFeature: it loads native libraries and forwards Android
 * lifecycle callbacks to GCloudAppLifecycle. The constructor loads a first set of libraries
 * through loadPluginByReflection, which tries PluginUtils.loadLibrary and falls back to
 * System.loadLibrary. onCreate only stores the saved bundle and sets up TDMUtils. The heavier
 * setup waits for an explicit InitOnCreate call, which loads more libraries, registers observers
 * by class name, replays onCreate and onStart into GCloudAppLifecycle, and sets isInit. Every
 * other lifecycle override only calls super until isInit is true, so callbacks that arrive before
 * InitOnCreate are not forwarded.
 */
package com.tencent.lolm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gcore.gcloud.plugin.GCloudAppLifecycle;
import com.minomex.tdm.system.TDMUtils;
import com.tencent.utils.ObbHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class GCloudActivity extends lgameFeature {

    /**
     * Request code handed to requestPermissions; the matching result comes back through
     * onRequestPermissionsResult, which forwards it to GCloudAppLifecycle once isInit is set.
     */
    private final int PermissionRequestCode = 100;

    /**
     * Makes InitOnCreate's setup run once and gates all lifecycle forwarding; it becomes true only
     * near the end of InitOnCreate.
     */
    private boolean isInit = false;
    /**
     * Bundle kept from onCreate so that InitOnCreate, called later, can pass it to
     * GCloudAppLifecycle.onCreate.
     */
    private Bundle savedInstanceState = null;

    /**
     * Loads a native library by name, first through the plugin loader found by reflection and, if
     * looking up the class or method or invoking it throws an Exception, directly through
     * System.loadLibrary. The Class object is passed as receiver, which Method.invoke ignores for
     * a static method.
     */
    public static void loadPluginByReflection(String pluginName) {
        try {
            Class<?> pluginUtilsClass = Class.forName("com.gcore.gcloud.plugin.PluginUtils");
            Method loadLibraryMethod = pluginUtilsClass.getDeclaredMethod("loadLibrary", String.class);
            loadLibraryMethod.invoke(pluginUtilsClass, pluginName);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Fallback path taken for any Exception from the reflective attempt; a failure
                // here is only printed, not reported to the caller.
                System.loadLibrary(pluginName); //load none-plugin liberary
            }catch (Exception e2){
                e2.printStackTrace();
            }
        }
    }

    /**
     * These five libraries load while the activity object is built, before onCreate runs;
     * MSDKPIXCore is requested again in InitOnCreate.
     */
    public GCloudActivity()
    {
        super();
        loadPluginByReflection("MinoMex");
        loadPluginByReflection("PluginCrosCurl");
        loadPluginByReflection("GPelroNix");
        loadPluginByReflection("MSDKPIXCore");
        loadPluginByReflection("gcloud");
    }

    //请求权限
    /**
     *
     * @param activity 调用的Activity
     * @param permissionList 请求的权限列表，比如：Manifest.permission.READ_PHONE_STATE
     * @param RequestCode 请求的Code
     */
    private void RequestPermission(Activity activity, List<String> permissionList, int RequestCode)
    {
        // With no activity or no list there is nothing to check, so the call returns without
        // requesting anything.
        if(activity == null || permissionList == null)
        {
            return;
        }

        // Keeps only non-null permissions that are not yet granted, so the system dialog asks just
        // for what is missing; e.g. of two permissions with one already granted, only the other is
        // requested.
        List<String> PermissionNeedRequestList = new ArrayList<>();
        for (int i = 0; i < permissionList.size(); i++) {
            String permission = permissionList.get(i);
            if(permission != null)
            {
                int isGranted = ContextCompat.checkSelfPermission(activity.getApplicationContext(), permission);

                if(isGranted != PackageManager.PERMISSION_GRANTED)
                {
                    PermissionNeedRequestList.add(permission);
                }
            }
        }

        // requestPermissions is skipped when the filtered list is empty, which happens when all
        // permissions are granted or the input list is empty.
        if(PermissionNeedRequestList.size() > 0)
        {
            ActivityCompat.requestPermissions(activity, PermissionNeedRequestList.toArray(new String[PermissionNeedRequestList.size()]), RequestCode);
        }

    }

    /**
     * Builds the list for RequestPermission using mainActivity from the base class; because the
     * list is empty, the filter yields nothing and no request is made.
     */
    private void GCloudSDKRequestDynamicPermissions() {

        // 当前不申请任何动态权限（列表为空）
        List<String> permissionList = new ArrayList<String>();
        RequestPermission(mainActivity, permissionList, PermissionRequestCode);
    }

    /////////////////////////////////////////
    // The override activity funcions
    /////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first so the base class is set up before the bundle is stored and
        // TDMUtils uses mainActivity.
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;

        Log.i("lgame-gcloudActivity", "onCreate222");
        // Initialize is called before SaveConfigInfo on the same singleton instance.
        TDMUtils.GetInstance().Initialize(mainActivity);
        TDMUtils.GetInstance().SaveConfigInfo(mainActivity);
    }

    /**
     * Meant to be called after onCreate because it relies on the savedInstanceState stored there;
     * after the first complete run, later calls return at once.
     */
    public void InitOnCreate() {

        if(isInit)
        {
            return;
        }
        Log.i("lgame-gcloudActivity", "InitOnCreate");

        loadPluginByReflection("GPM");
        loadPluginByReflection("CrashSightPlugin");
        loadPluginByReflection("MSDKPIXCore");
        loadPluginByReflection("tgpa");
        loadPluginByReflection("MSDKUnityAdapter");
        // Observers are named by class string and are added before the onCreate dispatch below.
        GCloudAppLifecycle.Instance.addObserverByName("com.syrotro.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle");
        GCloudAppLifecycle.Instance.addObserverByName("com.gsdk.gcloud.GCloudAppLifecycleListener");
        GCloudAppLifecycle.Instance.addObserverByName("com.minomex.tdm.gcloud.lifecycle.PluginReportLifecycle");

        GCloudAppLifecycle.Instance.onCreate(mainActivity, savedInstanceState);

        // isInit is set before onStart is called so that the onStart override forwards to
        // GCloudAppLifecycle; setting it afterwards would skip that forward.
        isInit = true;

        // Calls this class's own onStart override, and through it super.onStart, to replay the
        // start event that was not forwarded while isInit was false.
        this.onStart();
    }

    /**
     * Attempting to check and load gcloud dynamic library file
     *
     * If the library exists in this app's external files dir, it is copied via ObbHelper and loaded from there.
     * Otherwise the library from this app's "nativelibs" dir is used if it exists,
     * and if neither exists the library is loaded in default.
     *
     * @param soFileName: file name of the library
     */
   private void doLoadGcloudSoFile(String soFileName) {
        // Path formed by string concatenation of the app's external files directory and the given
        // name, for example <external dir>/libgcloud.so.
        String gcloudSoFile = mainActivity.getExternalFilesDir(null) + File.separator + soFileName;
        File soFile = new File(gcloudSoFile);
        Log.i("lgame",  "soFileName path is: " + soFile.getAbsolutePath());
        if(!soFile.exists()) {
            File appLibFileBasicDir = mainActivity.getDir("nativelibs", Context.MODE_PRIVATE);
            File appLibFile = new File(appLibFileBasicDir.getAbsolutePath() + File.separator + soFileName);
            if(appLibFile.exists()) {
                Log.i("lgame", "appLibFile.exists() path is: " + appLibFile.getAbsolutePath());
                loadGcloudDynamic(appLibFile.getAbsolutePath());
                return;
            }

            // If no lib***.so exist from external storage and app, then just load in default
            Log.i("lgame", "there is no libgcloud.so in external storage, just load in default");
            // The default load uses the fixed name "gcloud", not soFileName, so the argument only
            // affects the two file lookups.
            loadPluginByReflection("gcloud");
            return;
        }
        Log.i("lgame",  "gcloudSoFile path exist!just continue");
       String gcloudSoPath = soFile.getAbsolutePath();

        Log.i("lgame",  "gcloudSoPath is " + gcloudSoPath);
        // The external file is not loaded where it is; ObbHelper.copyObbSo returns a path, and
        // that path is what gets loaded.
        String soPath = ObbHelper.copyObbSo(gcloudSoPath);
        Log.i("lgame",  "soPath is " + soPath);
        loadGcloudDynamic(soPath);
    }

    /**
     * Loads the library from a full path, except on the 32-bit branch, where soPath is not used.
     */
    private void loadGcloudDynamic(String soPath) {
        Log.i("lgame",  "soPath is " + soPath);

        // "32".endsWith(x) is true when the reported arch type is "32" or a suffix of it such as
        // "2"; then ObbHelper.installNativeDir runs and the library is loaded by name instead of
        // by path.
        if ("32".endsWith(ObbHelper.getArchType(mainActivity))) {
            Log.i("lgame", "OS sdk is : " + Build.VERSION.SDK_INT + " or is 32bit, use reflect");
            ObbHelper.installNativeDir();
            loadPluginByReflection("gcloud");
            return;
        }
        // System.load takes a full file path, unlike System.loadLibrary, which takes a bare
        // library name.
        System.load(soPath);
    }

    /**
     * Forwarded only after initialization; InitOnCreate calls this method itself to deliver the
     * first start.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(isInit) {
            GCloudAppLifecycle.Instance.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isInit) {
            GCloudAppLifecycle.Instance.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(isInit) {
            GCloudAppLifecycle.Instance.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(isInit) {
            GCloudAppLifecycle.Instance.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(isInit) {
            GCloudAppLifecycle.Instance.onDestroy();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if(isInit) {
            GCloudAppLifecycle.Instance.onRestart();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(isInit) {
            GCloudAppLifecycle.Instance.onNewIntent(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(isInit) {
            GCloudAppLifecycle.Instance.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Results for PermissionRequestCode also arrive here, and they reach GCloudAppLifecycle only
     * after initialization.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(isInit) {
            GCloudAppLifecycle.Instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
