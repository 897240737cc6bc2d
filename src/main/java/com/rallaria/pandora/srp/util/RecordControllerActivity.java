package com.rallaria.pandora.srp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rallaria.pandora.nsr.IRecorderProtocol;
import com.rallaria.pandora.srp.ScreenRecordAssistant;
import com.rallaria.pandora.srp.util.log.LogUtil;

/**
 * Transparent activity that hosts the screen-capture consent when the activity layer is enabled.
 * While it runs, the recorder uses it as its activity; afterwards the game activity is restored.
 */
public class RecordControllerActivity extends Activity {
    private static final String TAG = "PSR RecordControllerActivity";
    private static final String EXTRA_CMD = "cmd";

    private int mCaptureSource;

    /**
     * Commands 1 and 2 start a recording of that type through this activity; 103 stops the
     * recording directly.
     */
    public static void recordHandler(int cmd, Context context) {
        LogUtil.d(TAG, "recordHandler cmd:" + cmd);
        if (cmd == 1 || cmd == 2) {
            Intent intent = new Intent(context, RecordControllerActivity.class);
            intent.putExtra(EXTRA_CMD, cmd);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (cmd == 103) {
            ScreenRecordAssistant.mScreenRecordMgr.stopRecord();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IRecorderProtocol recordMgr = ScreenRecordAssistant.mScreenRecordMgr;
        int cmd = getIntent().getIntExtra(EXTRA_CMD, 1);

        // initRecordEnv resets the capture source, so it is kept across the switch.
        mCaptureSource = recordMgr.getCaptureSource();
        recordMgr.initRecordEnv(this);
        recordMgr.setCaptureSource(mCaptureSource);
        recordMgr.prepareRecordEnv(cmd);

        // Only the screen source waits for the consent result; the others start at once.
        if (mCaptureSource != 0) {
            restoreRecordEnv();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ScreenRecordAssistant.mScreenRecordMgr.handleActivityResult(requestCode, resultCode, data);
        restoreRecordEnv();
        finish();
    }

    private void restoreRecordEnv() {
        IRecorderProtocol recordMgr = ScreenRecordAssistant.mScreenRecordMgr;
        recordMgr.initRecordEnv(SRCommon.getGameActivity());
        recordMgr.setCaptureSource(mCaptureSource);
    }
}
