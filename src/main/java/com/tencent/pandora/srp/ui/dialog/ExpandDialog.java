/*
 * Expanded floating record panel with back, record and video-manager buttons. Its main-looper
 * handler applies the progress-wheel and red-dot updates posted through sendMsg. The red-dot flag
 * is static, loaded from SharedPreferences in onCreate and saved on each red-dot message and in
 * onDestroy. Pressing record subscribes to RecordStatus events 1002 and 1003 before asking the
 * inherited record manager to prepare. Either event closes the panel and shows the record dialog,
 * in recording form for 1002; onDestroy unsubscribes from both.
 */
package com.tencent.pandora.srp.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.tencent.pandora.srp.R;
import com.tencent.pandora.srp.cache.SharedPreferences;
import com.tencent.pandora.srp.cache.UserSettings;
import com.tencent.pandora.srp.event.Event;
import com.tencent.pandora.srp.event.EventCenter;
import com.tencent.pandora.srp.event.EventSource;
import com.tencent.pandora.srp.event.Observer;
import com.tencent.pandora.srp.ui.SrpUIController;
import com.tencent.pandora.srp.ui.component.MovableClickFloatPanel;
import com.tencent.pandora.srp.ui.component.ProgressWheel;
import com.tencent.pandora.srp.util.log.LogUtil;

public class ExpandDialog extends MovableClickFloatPanel implements View.OnClickListener {
    private static final int WHAT_PROGRESS = 0;
    private static final int WHAT_RED_DOT = 1;
    private ImageView mBtn_record;
    private ProgressBar mRecordStatusLoadProgress;
    private ProgressWheel mProgressWheel;
    private ImageView mRedDot;
    /**
     * Static, so all instances share one flag; updateRedDot sets it before the handler message
     * runs.
     */
    private static boolean mIsRedDot = false;
    private String TAG = "PSR ExpandDialog";
    private Context mContext;
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_PROGRESS: {
                    int progress = (int) msg.obj;
                    LogUtil.i(TAG, "progress =" + progress);
                    if (mProgressWheel != null) {
                        // 360 or more hides the wheel, so 360 makes it INVISIBLE while 180 shows
                        // it at 180.
                        if (progress >= 360) {
                            mProgressWheel.setVisibility(View.INVISIBLE);
                        } else {
                            mProgressWheel.setVisibility(View.VISIBLE);
                            mProgressWheel.setProgress(progress);
                        }
                    }
                    break;
                }
                case WHAT_RED_DOT: {
                    boolean redDot = (boolean) msg.obj;
                    LogUtil.i(TAG, "redDot =" + redDot);
                    mIsRedDot = redDot;
                    if (mIsRedDot) {
                        mRedDot.setVisibility(View.VISIBLE);
                    } else {
                        mRedDot.setVisibility(View.GONE);
                    }

                    // Saved on each red-dot message, not only in onDestroy, so a later panel's
                    // onCreate reads the latest value.
                    SharedPreferences.getInstance().setOpenRedDot(mIsRedDot);
                    break;
                }

                default:
                    break;
            }
        }
    };
    private Observer mRecordStateListener = new Observer() {

        @Override
        public void onNotify(Event event) {
            if (event == null) {
                return;
            }
            switch (event.what) {
                // Both codes close this panel first; 1002 then reopens the record dialog for
                // recording, and 1003 reopens it in its normal form.
                case 1002: {
                    finish();
                    SrpUIController.getInstance().showRecordDialogForRecording(mContext);
                }
                break;
                case 1003: {
                    finish();
                    SrpUIController.getInstance().showRecordDialog(mContext, false);
                }
                break;
                default:
                    break;
            }
        }
    };

    public ExpandDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        setContentView(R.layout.psr_layout_float_record_expand);
        findViewById(R.id.ic_back).setOnClickListener(this);
        mBtn_record = (ImageView) findViewById(R.id.btn_record);
        mBtn_record.setOnClickListener(this);
        findViewById(R.id.btn_videomanager).setOnClickListener(this);
        mRecordStatusLoadProgress = (ProgressBar) findViewById(R.id.record_loading_icon);
        mProgressWheel = (ProgressWheel) findViewById(R.id.pb_progress);
        mRedDot = (ImageView) findViewById(R.id.red_dot);
        // The red dot is restored from storage each time the panel is created.
        mIsRedDot = SharedPreferences.getInstance().isRedDotShow();
        if (mIsRedDot) {
            mRedDot.setVisibility(View.VISIBLE);
        } else {
            mRedDot.setVisibility(View.GONE);
        }

        // Starts with the loading spinner hidden and the record button clickable.
        setRecordStatusDialogLoading(false);

        setFinishOnTouchOutside(true);

        // Dragging is locked when the stored user setting is true.
        if (UserSettings.getBoolean(100005, false)) {
            lockMove();
        }
    }

    @Override
    public void show() {
        super.show();
    }

    public void setRecordStatusDialogLoading(boolean isLoading) {
        // Loading shows the spinner and blocks record clicks; the back and video-manager buttons
        // stay clickable.
        int visibility = isLoading ? View.VISIBLE : View.GONE;
        mRecordStatusLoadProgress.setVisibility(visibility);

        mBtn_record.setClickable(!isLoading);
    }

    @Override
    public void onClick(final View view) {
        //保护快速点击
        view.setEnabled(false);
        // The clicked view stays disabled for 500 ms, so a quick second tap on the same button is
        // ignored; other buttons are unaffected.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, 500);

        int id = view.getId();
        if (id == R.id.ic_back) {
            finish();
            SrpUIController.getInstance().showRecordDialog(mContext, false);

        } else if (id == R.id.btn_record) {
            // The observer is added before the prepare request, so status events that follow it
            // reach this panel.
            EventCenter.addUIObserver(mRecordStateListener, "RecordStatus", new int[]{1002, 1003});
            mRecordMgr.prepareRecordEnv(2);

        } else if (id == R.id.btn_videomanager) {
            // Opening the video manager clears the red dot, and the handler saves that.
            sendMsg(WHAT_RED_DOT, false);
            mRecordMgr.dispatchResult(4, 0, "");

        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the key never closes this panel.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    /**
     * Messages come from Message.obtain and are handled on the main looper, so callers on other
     * threads can use this.
     */
    public void sendMsg(int what, Object obj) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        mHandler.sendMessage(message);
    }

    public void updateRedDot(boolean isRedDot) {
        mIsRedDot = isRedDot;
        sendMsg(WHAT_RED_DOT, isRedDot);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the last red-dot value and unsubscribes with the same source name and codes that
        // the record button registered.
        SharedPreferences.getInstance().setOpenRedDot(mIsRedDot);
        EventCenter.removeObserver(mRecordStateListener, new EventSource("RecordStatus"), new int[]{1002, 1003});
    }
}
