package com.tencent.LGameUnity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.lolm.NotchUtils;
import com.unity3d.player.UnityPlayer;

/**
 * Base of the launcher chain: holds the player view, which StartUnity creates and places, and forwards the
 * activity's callbacks to it. The engine's native side reads the three hooks at the end.
 */
public class LGameUnityPlayerActivity extends Activity {
    protected LGameUnityPlayer mUnityPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        NotchUtils.SetDecorView(getWindow().getDecorView());
    }

    protected void StartUnity(FrameLayout root) {
        if (mUnityPlayer == null) {
            mUnityPlayer = new LGameUnityPlayer(this);
        }
        if (mUnityPlayer.getParent() != root) {
            root.addView(mUnityPlayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mUnityPlayer.requestFocus();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mUnityPlayer != null) {
            mUnityPlayer.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mUnityPlayer != null) {
            mUnityPlayer.resume();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mUnityPlayer != null) {
            mUnityPlayer.windowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mUnityPlayer != null) {
            mUnityPlayer.configurationChanged(newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mUnityPlayer != null) {
            mUnityPlayer.lowMemory();
        }
    }

    @Override
    public void onDestroy() {
        if (mUnityPlayer != null) {
            mUnityPlayer.destroy();
        }
        super.onDestroy();
        if (UnityPlayer.currentActivity == this) {
            UnityPlayer.currentActivity = null;
        }
    }

    public boolean isDefaultMode1() {
        return UnityPlayer.IsDefaultMode;
    }

    public boolean shouldUnityPlaySplash() {
        return true;
    }

    public String getSoDirPath() {
        return "";
    }
}
