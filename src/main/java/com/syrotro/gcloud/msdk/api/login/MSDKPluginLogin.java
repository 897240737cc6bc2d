/*
 * Sends login, auto-login and logout requests to per-channel plugin objects located by class name.
 * Each call parses its JSON parameters, gets the channel's plugin (creating and caching it on
 * first use), and posts the plugin call to the main thread, so the method returns before the
 * plugin runs. Parsing, class lookup and construction errors are thrown to the caller; anything
 * the plugin itself throws happens later on the main thread.
 */
package com.syrotro.gcloud.msdk.api.login;

import com.syrotro.gcloud.msdk.api.MSDKBaseParams;
import com.syrotro.gcloud.msdk.core.login.AutoLoginInterface;
import com.syrotro.gcloud.msdk.core.login.LoginInterface;
import com.syrotro.gcloud.msdk.tools.ThreadUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import org.json.JSONException;

public class MSDKPluginLogin {

    /**
     * One plugin per channel name, never removed, so a plugin is built with the seqID of the first
     * request for its channel; later requests reach it only through their params objects.
     */
    private static HashMap<String, Object> loginPlugins = new HashMap<>();

    private static Object newInstance(String loginInstance,
                                      String args) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // The class needs a public constructor taking one String; without one this throws
        // NoSuchMethodException.
        return Class.forName(loginInstance).getConstructor(String.class).newInstance(args);
    }

    /**
     * Synchronized on the class so that the lookup and the put happen together and concurrent
     * first calls for a channel build only one plugin.
     */
    private static synchronized Object getLoginInstance(String channel,
                                           String osdkParm) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

        Object loginInterface = loginPlugins.get(channel);
        if (loginInterface == null) {
            // For example, channel "Foo" gives com.syrotro.gcloud.msdk.login.FooLogin.
            String loginInstance = String.format("com.syrotro.gcloud.msdk.login.%sLogin", channel);
            loginInterface = newInstance(loginInstance, osdkParm);
            loginPlugins.put(channel, loginInterface);
        }

        return loginInterface;
    }


    public static void login(String channel, String jsonParam) throws ClassNotFoundException,
            IllegalAccessException, InstantiationException, NoSuchMethodException,
            InvocationTargetException, JSONException {

        final MSDKLoginParams loginParams = new MSDKLoginParams(
                jsonParam);
        // Throws ClassCastException if the cached plugin does not implement LoginInterface;
        // autoLogin shares the cache, so a channel used by both needs a plugin implementing both
        // interfaces.
        final LoginInterface loginInterface = (LoginInterface) getLoginInstance(channel,
                loginParams.seqID);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                loginInterface.login(loginParams);
            }
        });
    }


    public static void autoLogin(String channel, String jsonParam) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, JSONException {
        final MSDKLoginParams loginParams = new MSDKLoginParams(
                jsonParam);
        final AutoLoginInterface autoLoginInterface = (AutoLoginInterface) getLoginInstance(channel,
                loginParams.seqID);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                autoLoginInterface.autoLogin(loginParams);
            }
        });
    }

    public static void logout(String channel, String jsonParam) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, JSONException {
        // Logout parses the simpler MSDKBaseParams, and its seqID is used only if this call
        // creates the plugin.
        final MSDKBaseParams baseParam = new MSDKBaseParams(
                jsonParam);
        final LoginInterface loginInterface = (LoginInterface) getLoginInstance(channel,
                baseParam.seqID);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                loginInterface.logout(baseParam);
            }
        });
    }

}
