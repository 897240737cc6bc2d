/*
 * Collapsed floating record panel that tracks recording state in a Status value and hands all
 * drawing to a RecordDialogUI. updateStatus stores the new status at once and applies the matching
 * view on the main thread, and mPreviewStatus remembers the last status actually applied. A
 * RecordStatus observer, registered in the constructor and removed in onDestroy, handles two
 * events. Event 1000 starts a preview and a roughly three-second finish notice, and event 1001
 * resets to INIT. Progress, red-dot and finish messages all pass through one main-looper handler.
 */
package com.tencent.pandora.srp.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.pandora.srp.R;
import com.tencent.pandora.srp.cache.DefaultSettings;
import com.tencent.pandora.srp.cache.SharedPreferences;
import com.tencent.pandora.srp.cache.UserSettings;
import com.tencent.pandora.srp.event.Event;
import com.tencent.pandora.srp.event.EventCenter;
import com.tencent.pandora.srp.event.EventSource;
import com.tencent.pandora.srp.event.Observer;
import com.tencent.pandora.srp.ui.component.MovableClickFloatPanel;
import com.tencent.pandora.srp.util.SRCommon;
import com.tencent.pandora.srp.util.log.LogUtil;

public class RecordDialog extends MovableClickFloatPanel {
    private static final int WHAT_PROGRESS = 0;
    private static final int WHAT_RED_DOT = 1;
    private static final int WHAT_RECORD_FINISH = 2;
    /**
     * Static, so all RecordDialog instances share one red-dot flag.
     */
    private static boolean mIsRedDot = false;
    private String TAG = "PSR RecordDialog";
    private RecordDialogUI mRecordDialogUI;
    /**
     * Counts the one-second ticks the finish notice has been shown; it is reset to 0 when the
     * notice is hidden or the panel is destroyed.
     */
    private int mRecordFinishWarnCount = 0;
    /**
     * Decides whether onStart reports that the panel was shown.
     */
    private boolean mIsFirstShow = false;


    public enum Status {
        INIT,
        RECORDING,
        ENCODING,
        PREVIEW
    }

    private Status mStatus = Status.INIT;
    /**
     * The last status whose view was applied on the main thread, which the ENCODING case checks.
     */
    private Status mPreviewStatus = Status.INIT;


    public RecordDialog(Context context, RecordDialogUI.RecordStatusDialogListener listener) {
        super(context);
        mRecordDialogUI = new RecordDialogUI(this, context, listener);
        registerAllListener();
    }

    public void setShowType(boolean showFirst) {
        // Two true calls in a row cancel out: false, then true gives true, and another true gives
        // false, so onStart skips its report.
        if (showFirst && mIsFirstShow) {
            mIsFirstShow = false;
        } else {
            mIsFirstShow = showFirst;
        }
    }

    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_PROGRESS: {
                    int progress = (int) msg.obj;
                    LogUtil.i(TAG, "progress =" + progress);
                    mRecordDialogUI.updateProgressWheel(progress);
                    break;
                }
                case WHAT_RED_DOT: {
                    boolean redDot = (boolean) msg.obj;
                    LogUtil.i(TAG, "redDot =" + redDot);
                    mIsRedDot = redDot;
                    mRecordDialogUI.updateRedDot(mIsRedDot);
                    SharedPreferences.getInstance().setOpenRedDot(mIsRedDot);
                    break;
                }
                // A self-rescheduling one-second tick. At count 0 it shows the status view if
                // hidden and turns on the red dot, and at counts 1 and 2 it keeps the view. The
                // tick at count 3, about three seconds in, hides the view and resets the count.
                // With no status view the loop stops without rescheduling.
                case WHAT_RECORD_FINISH: {
                    if (mRecordDialogUI.getStatusView() != null) {
                        if (mRecordFinishWarnCount >= 3) {
                            mRecordDialogUI.updateInitRecordStatusView(false);
                            mRecordFinishWarnCount = 0;
                        } else {
                            if (mRecordDialogUI.getStatusView().getVisibility() != View.VISIBLE) {
                                mRecordDialogUI.updateInitRecordStatusView(true);
                                sendMsg(WHAT_RED_DOT, true);
                            }
                            mRecordFinishWarnCount++;
                            mainHandler.sendEmptyMessageDelayed(WHAT_RECORD_FINISH, 1000);
                        }
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };

    public void initRecord() {
        updateStatus(Status.INIT);
    }

    public void startRecord() {
        updateStatus(Status.RECORDING);
    }

    public void startEncoding() {
        updateStatus(Status.ENCODING);
    }

    public void startPreview(final String previewVideoPath) {
        mRecordDialogUI.startPreview(previewVideoPath);
    }

    public void updateWarningStatus(final String warnContent, final int longTime) {
        SRCommon.runOnMain(new Runnable() {
            @Override
            public void run() {
                mRecordDialogUI.updateWarningStatus(warnContent, longTime);
            }
        });
    }

    public void updatePauseStatus() {
        mRecordDialogUI.updatePauseStatus();
    }

    public void updateResumeStatus() {
        mRecordDialogUI.updateResumeStatus();
    }

    public Status getStatus() {
        return mStatus;
    }

    /**
     * mStatus is set on the caller's thread; the posted runnable applies the status passed to this
     * call, so two quick calls each apply their own status in order.
     */
    public void updateStatus(final Status status) {
        mStatus = status;
        SRCommon.runOnMain(new Runnable() {
            @Override
            public void run() {
                // Every status other than INIT switches to the started-record view, including an
                // ENCODING that is dropped below.
                if (status != Status.INIT) {
                    mRecordDialogUI.setStartRecordView();
                } else {
                    mRecordDialogUI.setInitRecordView();
                }

                switch (status) {
                    case INIT: {
                        // Returning to INIT reloads the red dot from storage.
                        mIsRedDot = SharedPreferences.getInstance().isRedDotShow();
                        mRecordDialogUI.updateRedDot(mIsRedDot);
                        break;
                    }
                    case RECORDING: {
                        mRecordDialogUI.updateRecordingStatus();
                        break;
                    }
                    case PREVIEW: {
                        mRecordDialogUI.updatePreviewStatus();
                        break;
                    }
                    case ENCODING: {
                        Log.i(TAG, "mPreStatus:" + mPreviewStatus);
                        // Encoding is shown only directly after recording. INIT then ENCODING
                        // returns here and leaves mPreviewStatus at INIT, while RECORDING then
                        // ENCODING shows it and stores ENCODING.
                        if (mPreviewStatus != Status.RECORDING) {
                            return;
                        }
                        mRecordDialogUI.updateEncodingStatus();
                        break;
                    }
                    default:
                        break;
                }
                mPreviewStatus = status;
            }
        });
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        setContentView(R.layout.psr_layout_float_record);
        // The icon is placed from the default manual recorder position and the value returned by
        // getRecordIconPositionByPreF.
        mRecordDialogUI.initPosition(DefaultSettings.getInstance().getDefaultManualRecorderPosition(), getRecordIconPositionByPreF());
        if (UserSettings.getBoolean(100005, false)) {
            lockMove();
        }

        // The UI binds its views only after the content view is set.
        mRecordDialogUI.onViewCreated(getViewContainer());

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the shown event only for a first show, and only when the inherited record
        // manager is present.
        if (mIsFirstShow && mRecordMgr != null) {
            mRecordMgr.dispatchResult(1, 1005, "float record dialog showed");
        }
    }

    /**
     * The flag is set immediately, and the view update and storage write follow on the main
     * thread.
     */
    public void updateRedDot(boolean isRedDot) {
        mIsRedDot = isRedDot;
        sendMsg(WHAT_RED_DOT, isRedDot);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void sendMsg(int what, Object obj) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        mainHandler.sendMessage(message);
    }

    private Observer mRecordStatusListener = new Observer() {
        @Override
        public void onNotify(Event event) {
            if (event == null) {
                return;
            }
            // 1000 starts the preview with a null path and begins the finish notice; 1001 resets
            // the panel to INIT.
            if (event.what == 1000) {
                startPreview(null);
                sendMsg(WHAT_RECORD_FINISH, null);
            } else if (event.what == 1001) {
                initRecord();
            }
        }
    };
    /**
     * True while the observer is not registered; it guards both methods so a repeated add or
     * remove does nothing.
     */
    private boolean isRemove = true;

    private void removeAllListener() {
        if (isRemove) {
            return;
        }
        isRemove = true;
        EventCenter.removeObserver(mRecordStatusListener, new EventSource("RecordStatus"), new int[]{1000, 1001});
    }

    private void registerAllListener() {
        if (!isRemove) {
            return;
        }
        isRemove = false;
        EventCenter.addUIObserver(mRecordStatusListener, "RecordStatus", new int[]{1000, 1001});
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels any pending finish tick and resets its count, so no tick reaches the UI after it
        // is destroyed.
        mainHandler.removeMessages(WHAT_RECORD_FINISH);
        mRecordFinishWarnCount = 0;

        mRecordDialogUI.onDestroy();

        removeAllListener();
    }
}
