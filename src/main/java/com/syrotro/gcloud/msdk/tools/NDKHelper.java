/*
 * Bridges the native core library and Android. Static loadSO loads two native libraries by name
 * through loadPluginByReflection and records in a static flag whether the core one succeeded.
 * Instance methods are plain getters and helpers for native callers: several guard with
 * checkSOLoaded and return "" or 0 when it fails, otherwise delegating to MSDKDeviceInfo or the
 * current activity. runOnUIThread hands a pair of native pointers back to the native handler on
 * the activity's UI thread.
 */
package com.syrotro.gcloud.msdk.tools;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.LocaleList;
import android.os.Looper;
import android.util.Log;

import com.syrotro.gcloud.msdk.api.MSDKPlatform;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.UUID;

/**
 * MSDK SO库接口调用工具类
 * <p>
 * 使用SO库能力时，务必确保SO库已正确加载。
 * <br>
 * more information, view {@link com.syrotro.gcloud.msdk.api.MSDKPlatform#initialize(Activity)}
 * <p>
 */
public class NDKHelper {
    /**
     * Set only after the core library loads; once true, loadSO skips loading and returns true.
     */
    protected static boolean mIsLoadedSO = false;
    /**
     * Marks a load in progress so a nested call neither starts a second load nor passes
     * checkSOLoaded.
     */
    private static boolean mIsLoadingSO = false;

    /**
     * load MSDKCore.so
     *
     * @return true | false
     */
    public static boolean loadSO() {
        if (!mIsLoadedSO && !mIsLoadingSO) {
            mIsLoadingSO = true;
            MSDKLog.d("try to load MSDKCore.so");
            // The result for this first library is ignored; only the core library decides the
            // return value.
            loadPluginByReflection("MinoMex");
            boolean isloaded = loadPluginByReflection("MSDKCore");
            if (isloaded) {
                mIsLoadedSO = true;
            } else {
                Log.d("MSDK", "MSDKCore.so loading failed.");
            }
        } else {
            MSDKLog.d("MSDKCore.so have been loaded");

        }
        // Cleared on every path, including the already-loaded branch.
        mIsLoadingSO = false;
        return mIsLoadedSO;
    }

    /**
     * check so loaded
     *
     * @return true | false
     */
    public static boolean checkSOLoaded() {
        // Returns false only while a load is in progress and not yet successful; at any other
        // time, including before loadSO ever ran, it returns true.
        if (!mIsLoadedSO && mIsLoadingSO) {
            Log.e("NDKHelper",
                    "--------------------------------------------\n.so has not been loaded. To use JNI helper, please initialize with \nMSDKPlatform.initialize (Activity activity);\n--------------------------------------------\n");
            return false;
        } else {
            return true;
        }
    }


    public boolean isMainThread() {
        // A thread with no looper gets null here, which never equals the main looper, so it counts
        // as not main.
        return (Looper.myLooper() == Looper.getMainLooper());
    }

    public void runOnUIThread(final long callbackPtr, final long argsPtr) {
        // When the check fails the callback is dropped and the native handler is never called.
        if (checkSOLoaded()) {
            MSDKPlatform.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    runOnUiThreadHandler(callbackPtr, argsPtr);
                }
            });
        }
    }


    public native void runOnUiThreadHandler(long callbackPtr, long argsPtr);

    public String getPackageName() {
        return checkSOLoaded() ? MSDKDeviceInfo.getPackageName(MSDKPlatform.getActivity()) : "";
    }

    public String getAppVersion() {
        return checkSOLoaded() ? MSDKDeviceInfo.getAppVersion() : "";
    }

    /**
     * If getPackageName returns "" or the activity is unavailable, the lookup throws and the catch
     * leaves the result as "".
     */
    public String getGameVersionCode() {
        String versionCode = "";
        try {
            PackageInfo packageInfo = MSDKPlatform.getActivity().getPackageManager().
                    getPackageInfo(getPackageName(), 0);
            versionCode = String.valueOf(packageInfo.versionCode);
        } catch (Exception e) {
            Log.e("getGameVersionCode fail", e.getMessage());
        }
        return versionCode;
    }

    public String getGameVersionName() {
        String versionName = "";
        try {
            PackageInfo packageInfo = MSDKPlatform.getActivity().getPackageManager().
                    getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            Log.e("getGameVersionName fail", e.getMessage());
        }
        return versionName;
    }

    public float getScreenDPI() {
        return checkSOLoaded() ? MSDKDeviceInfo.getScreenDPI() : 0.0f;
    }

    public String getScreenResolution() {
        return checkSOLoaded() ? MSDKDeviceInfo.getScreenResolution() : "";
    }

    /**
     * These getters and getChannelExtra skip checkSOLoaded and always delegate.
     */
    public String getBrand() {
        return MSDKDeviceInfo.getBrand();
    }

    public String getManufacturer() {
        return MSDKDeviceInfo.getManufacturer();
    }

    public String getModel() {
        return MSDKDeviceInfo.getModel();
    }

    public String getChannelExtra() {
        return MSDKDeviceInfo.getChannelExtra("");
    }

    public String getAPN() {
        return checkSOLoaded() ? MSDKDeviceInfo.getAPN() : "";
    }

    public String getRAMInfo() {
        return checkSOLoaded() ? MSDKDeviceInfo.getRAMInfo() : "";
    }

    public String getROMInfo() {
        return checkSOLoaded() ? MSDKDeviceInfo.getROMInfo() : "";
    }

    public String getCPUInfo() {
        return checkSOLoaded() ? MSDKDeviceInfo.getCpuInfo() : "";
    }

    public String getCurrentLanguage() {
        String lang;
        // API 24 and later use the first entry of the user's locale list; older versions fall back
        // to the single default locale, e.g. "en".
        if (Build.VERSION.SDK_INT >= 24) {
            lang = LocaleList.getDefault().get(0).getLanguage();
        } else {
            lang = Locale.getDefault().getLanguage();
        }
        return lang;
    }

    public boolean isAppInstalled(String uri) {
        return checkSOLoaded() ? MSDKDeviceInfo.isAppInstalled(MSDKPlatform.getActivity(), uri) : false;
    }

    public String getUUID() {
        // A fresh random value on every call, so it cannot serve as a stable device ID.
        return UUID.randomUUID().toString();
    }

    public static boolean loadPluginByReflection(String pluginName){
        try{
            Class pluginUtils = Class.forName("com.gcore.gcloud.plugin.PluginUtils");
            // Any failure here, whether the class or method is absent or the call throws, drops to
            // System.loadLibrary below.
            Method method = pluginUtils.getDeclaredMethod("loadLibrary", new Class[]{String.class});
            // The class object is passed as receiver, which Java ignores when the method is
            // static.
            method.invoke(pluginUtils, pluginName);
        }catch (Exception e){
            try{
                System.loadLibrary(pluginName);
            }catch (Exception | UnsatisfiedLinkError e1){
                e1.printStackTrace();
                return false;
            }
        }
        return true;
    }

    public static void JNIONLoad(){
        if (IT.isDebug()) {
            // The exception is only printed, never thrown, to log the call stack in debug builds.
            Exception exception = new Exception("###### WHO INVOKE MSDKCore.SO ######");
            exception.printStackTrace();
        }
    }
}
