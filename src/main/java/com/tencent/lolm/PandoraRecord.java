/*
 * Unity player activity that wires ScreenRecordAssistant into the activity lifecycle. It
 * initialises recording after the base onCreate and forwards activity results and permission
 * results. The recorder is triggered after each resume and on every window focus change, receiving
 * the focus state. In every override the base class method runs first.
 */
package com.tencent.lolm;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.LGameUnity.LGameUnityPlayerActivity;
import com.rallaria.pandora.srp.ScreenRecordAssistant;

public class PandoraRecord extends LGameUnityPlayerActivity{

    private final  String TAG = "PandoraRecord";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenRecordAssistant.initScreenRecord(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ScreenRecordAssistant.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, " <<< onActivityResult");
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Always passes true because the activity has just resumed. A later focus change can then
        // pass false.
        ScreenRecordAssistant.onRecorderTrigger(true);
        Log.e(TAG, " <<< onPostResume");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.e(TAG, "<<< onWindowFocusChanged hasFocus : " + hasFocus);
        ScreenRecordAssistant.onRecorderTrigger(hasFocus);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ScreenRecordAssistant.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
