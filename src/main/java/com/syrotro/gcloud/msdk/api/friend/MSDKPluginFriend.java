/*
 * Routes friend-related calls to a plugin chosen by name, creating each plugin once by reflection
 * through its one-String constructor and caching it. isBackendSupported and needOpenid2Uid run on
 * the caller's thread and return the plugin's answer. share, sendMessage, addFriend and
 * queryFriends resolve the plugin on the caller's thread, then post the plugin call through
 * ThreadUtils.runOnMainThread and return nothing. The three request methods, and needOpenid2Uid,
 * parse the request JSON into MSDKFriendReqInfo before looking up the plugin.
 */
package com.syrotro.gcloud.msdk.api.friend;

import com.syrotro.gcloud.msdk.core.friend.IFriend;
import com.syrotro.gcloud.msdk.tools.ThreadUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import org.json.JSONException;

/**
 * MSDK Friend 子系统对象代理
 */
public class MSDKPluginFriend {

    /**
     * Read and written only inside the synchronized getFriendInstance; entries are never removed.
     */
    private static HashMap<String, IFriend> friendPlugins = new HashMap<>();

    private static Object newInstance(String className, String extInfo) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        return Class.forName(className).getConstructor(String.class).newInstance(extInfo);
    }

    /**
     * "Foo" loads com.syrotro.gcloud.msdk.friend.FooFriend through its (String) constructor.
     * The second argument is used only when the instance is first created.
     */
    private static synchronized Object getFriendInstance(String pluginName, String extInfo) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        IFriend iFriend = friendPlugins.get(pluginName);
        if (iFriend == null) {
            iFriend = (IFriend) newInstance(String.format("com.syrotro.gcloud.msdk.friend.%sFriend", pluginName), extInfo);
            friendPlugins.put(pluginName, iFriend);
        }
        return iFriend;
    }


    /**
     * extInfo serves twice: as the constructor argument if this call creates the plugin, and as
     * the argument to isBackendSupported.
     */
    public static boolean isBackendSupported(String pluginName, int flag, int king, String extInfo) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        IFriend iFriend = (IFriend) getFriendInstance(pluginName, extInfo);
        return iFriend.isBackendSupported(flag, king, extInfo);
    }


    /**
     * Parsing comes first, so malformed reqInfo throws JSONException before any plugin is created
     * or cached.
     */
    public static void share(String pluginName, String reqInfo, final String seqId, final int notifyRef) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, JSONException {
        final MSDKFriendReqInfo friendRequest = new MSDKFriendReqInfo(reqInfo);
        // seqId is passed where the helper takes its constructor argument, so if this call creates
        // the plugin, the plugin's constructor receives the seqId.
        final IFriend iFriend = (IFriend) getFriendInstance(pluginName, seqId);

        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // notifyRef is handed through unchanged; its meaning belongs to the plugin.
                iFriend.share(friendRequest, seqId, notifyRef);
            }
        });
    }


    public static void sendMessage(String pluginName, String reqInfo, final String seqId, final int notifyRef) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, JSONException {
        final MSDKFriendReqInfo friendRequest = new MSDKFriendReqInfo(reqInfo);
        final IFriend iFriend = (IFriend) getFriendInstance(pluginName, seqId);

        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                iFriend.sendMessage(friendRequest, seqId, notifyRef);
            }
        });
    }

    /**
     * Same order as share: parse, resolve the plugin, then post to the main thread.
     */
    public static void addFriend(String pluginName, String reqInfo, final String seqId, final int notifyRef) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, JSONException {
        final MSDKFriendReqInfo friendRequest = new MSDKFriendReqInfo(reqInfo);
        final IFriend iFriend = (IFriend) getFriendInstance(pluginName, seqId);

        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                iFriend.addFriend(friendRequest, seqId, notifyRef);
            }
        });
    }

    /**
     * No JSON is parsed here; page, count and isInGame go to the plugin unchecked, so zero or
     * negative paging values are left to the plugin.
     */
    public static void queryFriends(String pluginName, final String subChannel, final int page, final int count, final boolean isInGame, final String seqId, final String extInfo) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        final IFriend iFriend = (IFriend) getFriendInstance(pluginName, seqId);

        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                iFriend.queryFriends(subChannel, page, count, isInGame, seqId, extInfo);
            }
        });
    }
    
    /**
     * Unlike share, this runs synchronously and returns the plugin's boolean; a JSON parse failure
     * is thrown before the plugin lookup.
     */
    public static boolean needOpenid2Uid(String pluginName, int flag, String jsonStr, String seqId) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, JSONException {
        MSDKFriendReqInfo info = new MSDKFriendReqInfo(jsonStr);
        IFriend iFriend = (IFriend) getFriendInstance(pluginName, seqId);
        return iFriend.needOpenid2Uid(flag, info, seqId);
    }
}
