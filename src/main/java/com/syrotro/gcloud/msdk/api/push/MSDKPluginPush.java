/*
 * Each public method resolves a PushInterface plugin for a channel name, then hands one plugin
 * call to ThreadUtils.runOnMainThread. Plugins are created by reflection once per channel and
 * cached in a static map, so later calls reuse the same instance. Class loading and construction
 * happen on the calling thread, so their failures surface as the declared reflection exceptions
 * before anything is posted. Errors inside the plugin methods, by contrast, occur in the posted
 * Runnable and never reach the caller.
 */
package com.syrotro.gcloud.msdk.api.push;

import com.syrotro.gcloud.msdk.core.push.PushInterface;
import com.syrotro.gcloud.msdk.tools.ThreadUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 三方Push桥接，按渠道名反射加载Push插件并在主线程调用
 */

public class MSDKPluginPush {
    /**
     * Cache of plugin instances keyed by channel name; read and written only inside the
     * synchronized getPushInstance, so concurrent first calls for one channel still create one
     * instance.
     */
    private static HashMap<String,PushInterface> pushPlugins = new HashMap<>();

    /**
     * The class needs a public no-arg constructor: getConstructor finds only public ones and
     * throws NoSuchMethodException otherwise, and an exception thrown by the constructor arrives
     * wrapped in InvocationTargetException.
     */
    private static Object newInstance(String className) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Class<?> cls = Class.forName(className);
        Constructor<?> con = cls.getConstructor();
        return con.newInstance();
    }
    /**
     * The class name is built from channelType with matching case. For example, "Abc" loads
     * com.syrotro.gcloud.msdk.push.AbcPush.
     */
    private static synchronized Object getPushInstance(String channelType) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        PushInterface pi = pushPlugins.get(channelType);
        // A failed load throws before put, so nothing is cached and the next call for that channel
        // tries again.
        if (pi == null){
            // The cast throws an unchecked ClassCastException, not one of the declared exceptions,
            // if the loaded class does not implement PushInterface.
            pi = (PushInterface)newInstance(String.format("com.syrotro.gcloud.msdk.push.%sPush",channelType));
            pushPlugins.put(channelType,pi);
        }
        // Returned as Object, so every caller casts back to PushInterface.
        return pi;
    }

    /**
     * Parameters are final so the Runnable can capture them; the caller gets no result, and any
     * outcome has to come back through the plugin itself.
     */
    public static void registerPush(String channelType, final String account, final String seqid) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        final PushInterface pushInterface = (PushInterface)getPushInstance(channelType);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                pushInterface.registerPush(account,seqid);
            }
        });
    }

    /**
     * Same pattern as registerPush: resolve on the calling thread, then post the call with seqid.
     */
    public static void unregisterPush(String channelType, final String seqid) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        final PushInterface pushInterface = (PushInterface)getPushInstance(channelType);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                pushInterface.unregisterPush(seqid);
            }
        });
    }

    public static void setTag(String channelType, final String tag, final String seqid) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        final PushInterface pushInterface = (PushInterface)getPushInstance(channelType);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                pushInterface.setTag(tag,seqid);
            }
        });
    }

    public static void deleteTag(String channelType, final String tag, final String seqid) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        final PushInterface pushInterface = (PushInterface)getPushInstance(channelType);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                pushInterface.deleteTag(tag,seqid);
            }
        });
    }

    /**
     * Args are parsed before the plugin lookup, so bad JSON throws JSONException even for an
     * unknown channel, and no plugin is created in that case.
     */
    public static void addLocalNotification(String channelType, String args, final String seqid) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, JSONException {
        // Parsed once here, then shared with the posted Runnable rather than rebuilt on the main
        // thread.
        final MSDKLocalNotification localNotification = new MSDKLocalNotification(args);
        final PushInterface pushInterface = (PushInterface)getPushInstance(channelType);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                pushInterface.addLocalNotification(localNotification,seqid);
            }
        });
    }

    /**
     * Passes only seqid; which notifications are cleared is up to the plugin.
     */
    public static void clearLocalNotifications(String channelType, final String seqid) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        final PushInterface pushInterface = (PushInterface)getPushInstance(channelType);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                pushInterface.clearLocalNotifications(seqid);
            }
        });
    }

    /**
     * accountType is passed through unchanged; setAccount and deleteAccount follow the same
     * resolve-then-post order as the other methods.
     */
    public static void setAccount(String channelType, final String accountType, final String seqid) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        final PushInterface pushInterface = (PushInterface)getPushInstance(channelType);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                pushInterface.setAccount(accountType,seqid);
            }
        });
    }

    public static void deleteAccount(String channelType, final String accountType, final String seqid) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        final PushInterface pushInterface = (PushInterface)getPushInstance(channelType);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                pushInterface.deleteAccount(accountType,seqid);
            }
        });
    }

}
