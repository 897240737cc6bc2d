package com.tencent.LGameUnity;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

/**
 * The game's player view: the engine's UnityPlayer as lgame creates it.
 */
public class LGameUnityPlayer extends UnityPlayer {
    public LGameUnityPlayer(Context context) {
        super(context);
    }
}
