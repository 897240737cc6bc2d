/*
 * Keeps a process-wide application Context and lazily caches this app's version name and code. The
 * Context comes from init or, failing that, from ActivityThread.currentApplication via reflection
 * on the first getAppContext call. The version getters pass that Context and the package name to
 * DeviceInfoUtil and keep the results in static fields.
 */
package com.belmeno.tgpatask.transceivertool.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AppUtil {
    private static Context sApplicationContext;
    private static volatile String sAppVersionName; // 当前apk version name
    private static volatile int sAppVersionCode; // 当前apk version code

    /**
     * 初始化设置全局applicationContext
     */
    public static void init(Context context) {
        // A null argument is ignored, and the application context is kept instead of the one
        // passed in.
        if (context != null) {
            sApplicationContext = context.getApplicationContext();
        }
    }

    /**
     * 静态获取全局上下文接口
     * @return 未调用init方法时通过反射ActivityThread获取，仍失败则为null
     */
    public static Context getAppContext() {
        // Runs only while nothing is stored. A successful reflective lookup is kept for later
        // calls, and any reflective failure just prints a stack trace and leaves the field null.
        if (sApplicationContext == null) {
            try {
                @SuppressLint("PrivateApi")
                Class<?> cActivityThread = Class.forName("android.app.ActivityThread");
                @SuppressLint("PrivateApi")
                Method methodCurrentApplication = cActivityThread.getMethod("currentApplication");
                sApplicationContext = (Application) methodCurrentApplication.invoke(null);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }  catch (NoSuchMethodException e) {
                e.printStackTrace();
            }  catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        if (null == sApplicationContext) {
            Log.e("TGPA_ENQ", "AppUtil: context is null! U should init sdk first.");
        }
        return sApplicationContext;
    }

    /**
     * Reads the field directly instead of calling getAppContext, so this is an empty string until
     * a context has been stored.
     */
    public static String getGamePackageName() {
        String strPackageName = "";
        Context context = sApplicationContext;
        if (context != null) {
            strPackageName = context.getPackageName();
        }
        return strPackageName;
    }

    /**
     * 获取app版本名称：version name
     */
    public static String getAPPVersionName() {
        synchronized(AppUtil.class) {
            // A cached name is reused only when it is longer than three characters, so "1.0", or
            // the empty string from a failed lookup, is fetched again on every call.
            // getAppContext() is evaluated before getGamePackageName(), which lets the reflective
            // fallback fill the field before the package name is read.
            if ((null == sAppVersionName) || (sAppVersionName.length() <= 3)) {
                sAppVersionName = com.belmeno.tgpatask.transceivertool.util.DeviceInfoUtil.getAPPVersionName(getAppContext(), getGamePackageName());
                return sAppVersionName;
            } else {
                // 若之前缓存过，直接返回
                return sAppVersionName;
            }
        }
    }

    /**
     * 获取app版本代码：version code
     */
    public static int getAPPVersionCode() {
        synchronized(AppUtil.class) {
            // 0 marks "not fetched yet". DeviceInfoUtil also returns 0 when the package is not
            // found, so a failed lookup is retried on the next call.
            if (0 == sAppVersionCode) {
                sAppVersionCode = DeviceInfoUtil.getAPPVersionCode(getAppContext(), getGamePackageName());
                return sAppVersionCode;
            } else {
                // 若之前缓存过，直接返回
                return sAppVersionCode;
            }
        }
    }
}
