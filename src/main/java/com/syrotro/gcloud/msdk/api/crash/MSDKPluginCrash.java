/*
 * Routes crash-reporting calls to a plugin chosen by name, creating each plugin by reflection once
 * and caching it. Each public method first resolves the plugin on the calling thread, so
 * class-loading and construction failures are thrown straight to the caller. It then posts the
 * actual CrashInterface call through ThreadUtils.runOnMainThread, with the arguments captured in
 * final locals for that Runnable. Nothing about the outcome of the plugin call itself is returned
 * to the caller.
 */
package com.syrotro.gcloud.msdk.api.crash;

import com.syrotro.gcloud.msdk.core.crash.CrashInterface;
import com.syrotro.gcloud.msdk.tools.ThreadUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * MSDK Crash子系统对象代理
 */
 public class MSDKPluginCrash {

    /**
     * Cache of plugin name to instance; it is read and written only inside the synchronized
     * getCrashInstance, and entries are never removed, so one instance serves every later call
     * with that name.
     */
    private static HashMap<String, CrashInterface> crashPlugins = new HashMap<>();

    private static Object newInstance(String className) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // Requires a public no-argument constructor; a missing class or constructor surfaces as
        // the listed checked exceptions, and an exception thrown by the constructor arrives
        // wrapped in InvocationTargetException.
        return Class.forName(className).getConstructor().newInstance();
    }

    /**
     * The plugin name maps to a class by convention: "Foo" loads
     * com.syrotro.gcloud.msdk.crash.FooCrash. If that class is not a CrashInterface, the cast
     * throws and nothing is cached.
     */
    private static synchronized Object getCrashInstance(String pluginName) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        CrashInterface crashInterface = crashPlugins.get(pluginName);
        if (crashInterface == null) {
            crashInterface = (CrashInterface) newInstance(String.format("com.syrotro.gcloud.msdk.crash.%sCrash", pluginName));
            crashPlugins.put(pluginName, crashInterface);
        }
        return crashInterface;
    }

    /**
     * A plugin's init runs on the main thread; calling logInfo or another method before init still
     * creates and caches the plugin, since nothing here records whether init ran.
     */
    public static void init(String pluginName) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        final CrashInterface crashInterface = (CrashInterface) getCrashInstance(pluginName);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                crashInterface.init();
            }
        });
    }

    public static void logInfo(String pluginName, final int level, final String tag, final String log) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        final CrashInterface crashInterface = (CrashInterface) getCrashInstance(pluginName);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                crashInterface.logInfo(level, tag, log);
            }
        });
    }

    public static void setUserValue(String pluginName, final String key, final String value) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        final CrashInterface crashInterface = (CrashInterface) getCrashInstance(pluginName);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                crashInterface.setUserValue(key, value);
            }
        });
    }

    public static void setUserId(String pluginName, final String userId) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        final CrashInterface crashInterface = (CrashInterface) getCrashInstance(pluginName);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                crashInterface.setUserId(userId);
            }
        });
    }
    
    /**
     * extraInfo is captured by reference, not copied, so changes the caller makes to the map
     * before the posted Runnable runs are seen by the plugin.
     */
    public static void reportException(String pluginName, final int type, final String exceptionName, final String exceptionMsg, final String exceptionStack, final HashMap<String, String> extraInfo) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        final CrashInterface crashInterface = (CrashInterface) getCrashInstance(pluginName);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                crashInterface.reportException(type, exceptionName, exceptionMsg, exceptionStack, extraInfo);
            }
        });
    }
    
 }
