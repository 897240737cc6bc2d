// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer). The engine itself is not
// rebuilt: this view holds the flags the Java side reads, prints what it would hand to the engine's native
// side as "native UnityPlayer.<method> <args>", and prints UnitySendMessage as "unity OBJECT METHOD MESSAGE".
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    public static volatile boolean IsUnityThreadStarted;
    public static volatile boolean IsUnityRunning;
    public static boolean IsDefaultMode = true;
    public static String CustomNativeDirPath = "";

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        System.out.println("unity " + gameObject + " " + methodName + " " + message);
    }

    private static void nativeLine(String method, Object... args) {
        StringBuilder sb = new StringBuilder("native UnityPlayer.").append(method);
        for (Object a : args) {
            sb.append(' ').append(a);
        }
        System.out.println(sb);
    }

    public void startUnityMainThread() {
        IsUnityThreadStarted = true;
        nativeLine("startUnityMainThread", CustomNativeDirPath);
    }

    public void resume() {
        IsUnityRunning = IsUnityThreadStarted;
    }

    public void pause() {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public void configurationChanged(android.content.res.Configuration newConfig) {
    }

    public void lowMemory() {
    }

    public void destroy() {
        IsUnityThreadStarted = false;
        IsUnityRunning = false;
    }

    public void reportSoftInputStr(String str, int type, boolean canceled) {
        nativeLine("reportSoftInputStr", str, type, canceled);
    }

    public void reportSoftInputSelection(int start, int length) {
        nativeLine("reportSoftInputSelection", start, length);
    }

    public void reportSoftInputArea(Rect area) {
        nativeLine("reportSoftInputArea", area);
    }

    public void reportSoftInputIsVisible(boolean visible) {
        nativeLine("reportSoftInputIsVisible", visible);
    }
}
