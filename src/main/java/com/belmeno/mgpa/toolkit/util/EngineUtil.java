package com.belmeno.mgpa.toolkit.util;

import android.app.Activity;

/**
 * The Unity engine, reached by reflection (the SDK does not link against it).
 */
public class EngineUtil {
    private static final String UNITY_PLAYER = "com.unity3d.player.UnityPlayer";
    private static final String GAME_OBJECT = "MGPA";

    public static Activity getGameMainActivity() {
        try {
            return Reflect.onClass(UNITY_PLAYER).field("currentActivity").get();
        } catch (Exception e) {
            return null;
        }
    }

    public static void sendToUnity(String method, String msg) {
        try {
            Reflect.onClass(UNITY_PLAYER).call("UnitySendMessage", GAME_OBJECT, method, msg);
        } catch (Exception e) {
            LogUtil.error("send to unity failed: %s", e);
        }
    }

    public static void notifySuperFrameInfoToUnity(String json) {
        sendToUnity("OnSuperFrameInfo", json);
    }
}
