package com.rallaria.pandora.srp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.rallaria.pandora.srp.cache.UserSettings;
import com.rallaria.pandora.srp.util.VerifyVideoUtil;
import com.tencent.lolm.Printed;
import com.tencent.lolm.lgame;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import host.MediaHost;

/** The program started as the host console starts it, with the SDK's static state as a fresh process has it. */
public abstract class RecordSession {
    static final String U = "unity SRMessageReceiver onRecordResult ";

    @Rule
    public Printed printed = new Printed();

    ActivityController<lgame> game;

    @Before
    public void start() {
        System.setProperty("robolectric.bindRealServices", "true");
        MediaHost.install();
        ReflectionHelpers.<android.util.SparseArray<?>>getStaticField(UserSettings.class, "mUserSettingCache").clear();
        RecorderTypeMgr.mCurVideoStatus = RecorderTypeMgr.TYPE_RECORD_IDLE;
        VerifyVideoUtil.enabled = true;
        ScreenRecordAssistant.enableActivityLayer(false);
        ScreenRecordAssistant.setLifeCycleBroadcastEnable(true);
        game = Robolectric.buildActivity(lgame.class).setup();
    }

    @After
    public void end() {
        System.clearProperty("robolectric.bindRealServices");
    }

    static String u(int eventID, int errorCode, String extra) {
        return U + "{\"eventID\":" + eventID + ",\"errorCode\":" + errorCode + ",\"extraInfo\":\"" + extra + "\"}";
    }

    /** Runs the main looper and the background threads for ms milliseconds. */
    static void pass(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Waits (at most 10 s) for a printed line that starts with the prefix and returns it. */
    String await(String prefix) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            List<String> lines = printed.lines();
            for (String l : lines) {
                if (l.startsWith(prefix)) {
                    return l;
                }
            }
            pass(10);
        }
        throw new AssertionError("no line " + prefix + " in " + printed.lines());
    }

    /** The user answers the system consent screen that the activity opened. */
    static void consent(Activity activity, int resultCode) {
        ShadowActivity a = shadowOf(activity);
        ShadowActivity.IntentForResult asked = a.getNextStartedActivityForResult();
        assertTrue(asked != null && asked.requestCode == 111);
        a.receiveResult(asked.intent, resultCode, new Intent());
    }

    /** The destination of the finished recording line. */
    static String dest(String line) throws Exception {
        String extra = new org.json.JSONObject(line.substring(U.length())).getString("extraInfo");
        return new org.json.JSONObject(extra).getString("dest");
    }
}
