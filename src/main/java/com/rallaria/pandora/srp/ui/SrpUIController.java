/*
 * Keeps one process-wide controller that owns at most one expand dialog and one record dialog,
 * builds them on demand from a caller's Context, and forwards recording, encoding, preview,
 * warning, pause and resume updates to them. The recorder set through SetRecordManager is handed
 * to each dialog as it is built, so it should be set before a dialog is first shown. Most update
 * calls do nothing while the matching dialog is null. For showing, locking and positioning, a
 * dialog whose isFinishing reports true counts as gone.
 */
package com.rallaria.pandora.srp.ui;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import com.rallaria.pandora.nsr.IRecorderProtocol;
import com.rallaria.pandora.srp.ui.dialog.ExpandDialog;
import com.rallaria.pandora.srp.ui.dialog.RecordDialog;
import com.rallaria.pandora.srp.ui.dialog.RecordDialogUI;
import com.rallaria.pandora.srp.util.log.LogUtil;

public class SrpUIController {

    private static final String TAG = "PSR SrpUIManager";
    /**********************************************************************************************
     ***********************************single mode init*************************************
     **********************************************************************************************/
    private static volatile SrpUIController sInstance = null;
    /**
     * Static, so each SetRecordManager call replaces the recorder for the single instance; dialogs
     * already built are not handed the new recorder here.
     */
    private static volatile IRecorderProtocol mRecorderMgr;

    private SrpUIController() {
    }


    /**
     * Because sInstance is volatile, the unlocked first check sees a fully built instance, so the
     * lock is only taken until the first instance exists.
     */
    public static SrpUIController getInstance() {
        if (sInstance == null) {
            synchronized (SrpUIController.class) {
                if (sInstance == null) {
                    sInstance = new SrpUIController();
                }
            }
        }
        return sInstance;
    }

    public void SetRecordManager(IRecorderProtocol recorder) {
        mRecorderMgr = recorder;
    }

    private Handler mHandler = new Handler(Looper.getMainLooper());

    private ExpandDialog mExpandDialog = null;
    private RecordDialog mRecordDialog = null;

    /**
     * True while either dialog exists and is not finishing; either one alone is enough.
     */
    public boolean isShowed() {
        if (mRecordDialog != null && !mRecordDialog.isFinishing()) {
            return true;
        }
        if (mExpandDialog != null && !mExpandDialog.isFinishing()) {
            return true;
        }
        return false;
    }

    /**
     * A live expand dialog is re-shown as is, while a null or finishing one is replaced by a new
     * dialog built from context and the current recorder.
     */
    public void showExpandDialog(final Context context) {
        if (mExpandDialog != null && !mExpandDialog.isFinishing()) {
            mExpandDialog.show();
        } else {
            mExpandDialog = new ExpandDialog(context);
            mExpandDialog.setRecordManager(mRecorderMgr);
            mExpandDialog.show();
        }
    }

    /**
     * Clearing the field after finish makes the next showExpandDialog build a fresh dialog; the
     * return value tells whether one was dropped.
     */
    public boolean dismissExpandDialog() {
        if (mExpandDialog != null) {
            mExpandDialog.finish();
            mExpandDialog = null;
            return true;
        }
        return false;
    }

    /**
     * Builds a record dialog only when none exists and context is non-null, and returns whether it
     * built one. An existing dialog, even a finishing one, is kept, so showRecordDialog clears the
     * field first when it wants a replacement.
     */
    private boolean checkRecordDialog(final Context context){
        if (mRecordDialog == null && context != null) {
            // 弹框逻辑
            mRecordDialog = new RecordDialog(context, new RecordDialogUI.RecordStatusDialogListener() {
                @Override
                public void onStopRecordBtnClick() {
                    // 外部接口：停止录屏，开始视频编码
                    mRecorderMgr.stopRecord();
                    // getInstance returns this same singleton, so the dialog whose stop button was
                    // clicked is switched to encoding right after the recorder stops.
                    SrpUIController.getInstance().showRecordDialogForEncoding();
                }

                @Override
                public void onPreviewBtnClick(String videoPlayUrl) {
                    // Re-shows through the two-argument overload with showState false; its -1
                    // coordinates leave the position unchanged.
                    showRecordDialog(context, false);
                }
            });
            mRecordDialog.setRecordManager(mRecorderMgr);
            return true;
        }
        return false;
    }

    public void showRecordDialog(final Context context, final boolean showState) {
        showRecordDialog(context, showState, -1, -1);
    }

    /**
     * Negative x or y, as the two-argument overload passes, keeps the current position. A
     * finishing dialog is dropped and replaced, so context must be non-null if no live dialog
     * exists.
     */
    public void showRecordDialog(final Context context, final boolean showState,
                                 final float x, final float y) {
        if (mRecordDialog == null || mRecordDialog.isFinishing()) {
            mRecordDialog = null;
            checkRecordDialog(context);
        }
        mRecordDialog.setShowType(showState);
        mRecordDialog.show();
        // initRecord runs on every call, for a reused dialog as well as a new one.
        mRecordDialog.initRecord();
        if (x >= 0 && y >= 0) {
            mRecordDialog.setPosition(x, y);
        }
    }

    /**
     * Unlike showRecordDialog, a finishing dialog is not replaced here, and recording starts right
     * after the dialog is shown.
     */
    public void showRecordDialogForRecording(Context context) {
        checkRecordDialog(context);
        mRecordDialog.show();
        mRecordDialog.startRecord();
    }


    public void showRecordDialogForEncoding() {
        if (mRecordDialog != null) {
            mRecordDialog.startEncoding();
        }
    }

    public void updateRecordRedDot(final boolean showRedDot) {
        if(mRecordDialog != null){
            mRecordDialog.updateRedDot(showRedDot);
        }
        if(mExpandDialog != null){
            mExpandDialog.updateRedDot(showRedDot);
        }
    }

    public void showRecordDialogForPreview(String videoPlayUrl) {
        if (mRecordDialog != null) {
            mRecordDialog.startPreview(videoPlayUrl);
        }
    }

    public void updateRecordDialogWarn(String warning, int time) {
        if (mRecordDialog != null) {
            mRecordDialog.updateWarningStatus(warning, time);
        }
    }

    public void updateRecordDialogPause() {
        if (mRecordDialog != null) {
            mRecordDialog.updatePauseStatus();
        }
    }

    public void updateRecordDialogResume() {
        if (mRecordDialog != null) {
            mRecordDialog.updateResumeStatus();
        }
    }


    public RecordDialog getRecordDialog() {
        return mRecordDialog;
    }

    /**
     * Only the record dialog is dismissed when it exists; the expand dialog is dismissed only when
     * there is no record dialog. The result tells whether either one was dropped.
     */
    public boolean dismissRecordDialog() {
        if (mRecordDialog != null) {
            mRecordDialog.finish();
            mRecordDialog = null;
            return true;
        }
        return dismissExpandDialog();
    }

    /**
     * Whether movement is locked. Locking returns early when already locked, while unlocking
     * always runs and sends unLockMove again.
     */
    private boolean isLockPosition = false;

    public void lockManualRecorderDialog() {
        if (isLockPosition) {
            return;
        }
        isLockPosition = true;
        if (mRecordDialog != null  && !mRecordDialog.isFinishing()) {
            mRecordDialog.lockMove();
        }
        if (mExpandDialog != null && !mExpandDialog.isFinishing()) {
            mExpandDialog.lockMove();
        }
    }

    public void unLockManualRecorderDialog() {
        isLockPosition = false;
        if (mRecordDialog != null  && !mRecordDialog.isFinishing()) {
            mRecordDialog.unLockMove();
        }
        if (mExpandDialog != null && !mExpandDialog.isFinishing()) {
            mExpandDialog.unLockMove();
        }
    }

    /**
     * x and y are fractions in [0, 1], for example 0.5, 0.5. A value outside that range, such as
     * 1.2, is only logged and nothing moves. Both live dialogs get the same position.
     */
    public void setRecorderPosition(float x, float y) {
        if(x >= 0 && x <= 1 && y >= 0 && y <= 1){
            if (mRecordDialog != null  && !mRecordDialog.isFinishing()) {
                mRecordDialog.setPosition(x, y);
            }
            if (mExpandDialog != null && !mExpandDialog.isFinishing()) {
                mExpandDialog.setPosition(x, y);
            }
        }else{
            LogUtil.e(TAG, "out of range, x : " + x + ",y : " + y);
        }

    }

    /**
     * Gives the live record dialog's centre as a percentage, otherwise the live expand dialog's
     * centre, otherwise (-1, -1). Passed on to the four-argument showRecordDialog, that (-1, -1)
     * leaves the position unchanged.
     */
    public PointF getRecorderCurPosition() {
        if (mRecordDialog != null  && !mRecordDialog.isFinishing()) {
            return mRecordDialog.getCurCenterPositionPercent();
        }
        if(mExpandDialog != null && !mExpandDialog.isFinishing()){
            return mExpandDialog.getCurCenterPositionPercent();
        }
        return new PointF(-1, -1);
    }

}
