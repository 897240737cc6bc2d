/*
 * Drives the look of a floating record panel and routes taps on it. View references come from
 * onViewCreated, and the state methods then swap the icon, the status text and its red-dot
 * drawable for the init, recording, encoding and preview states. During recording a one-second
 * clock writes either the elapsed time or a warning into the status text on the main thread. A
 * second clock switches between the warning and the duration, pause and resume shift the start
 * time, and initPosition places the window. A tap on the layout is handled according to the
 * panel's current status.
 */
package com.rallaria.pandora.srp.ui.dialog;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallaria.pandora.srp.cache.DefaultSettings;
import com.rallaria.pandora.srp.cache.UserSettings;
import com.rallaria.pandora.srp.ui.SrpUIController;
import com.rallaria.pandora.srp.ui.component.RoundProgressView;
import com.rallaria.pandora.srp.util.DateUtil;
import com.rallaria.pandora.srp.util.FloatPanelUtil;
import com.rallaria.pandora.srp.util.ResUtil;
import com.rallaria.pandora.srp.util.SRCommon;
import com.rallaria.pandora.srp.util.clock.Clock;
import com.rallaria.pandora.srp.util.clock.OnClockListener;
import com.rallaria.pandora.srp.util.clock.SimpleClock;

public class RecordDialogUI implements View.OnClickListener {
    private String TAG = "PSR" + " " + RecordDialogUI.class.getSimpleName();

    // 警告信息
    private String mWarnMessage;
    // 当前面板是否显示警告
    private volatile boolean mIsWarn = false;
    // 警告使用的记录时间
    private int mWarnTimeCount = 0;

    // 记录开始时间，获取Interval时间
    public long mStartTime;
    // 录制状态的时间
    private long mInterval = 0;

    private Context mContext;
    private RecordDialog mFloatPanel;
    private RecordStatusDialogListener mListener;

    // 录制最短时长的默认值,单位: 毫秒
    private static final int DEFAULT_MIN_DURATION = 2000;
    // 是否已初始化成功
    private boolean mIsInit = false;
    // 是否在显示RecordView的文案，为了避免重复更新最前面的录制图标背景和遮罩等
    private boolean isStartRecordView = false;
    // 上次点击事件的时间
    private long mLastClickTime = -1;
    // 录制最短时长，单位：ms
    private int mMinDuration = 0;
    // 暂停时的时间点的处理
    private long mPauseTimePoint = -1;

    private RelativeLayout mRecordLayout; /* 全局布局 */
    private ImageView mStartIcon;         /* 正在录制按钮 */
    private ImageView mRedDotIcon;        /* 红点 */
    private RoundProgressView mRoundProgressView; /* 录制结束后环形进度条 */
    private TextView mTxtStatus;          /* 当前状态(开始录制,结束录制,等待录制,录制时长) */

    /* 定时器 */
    private SimpleClock mClock, mWarnClock;

    private ObjectAnimator mAlphaAnimator;      /* 录制动画 */

    private String mFilePath;

    public RecordDialogUI(RecordDialog dialog, Context context, RecordStatusDialogListener listener) {
        mContext = context;
        mFloatPanel = dialog;
        mListener = listener;
        // Falls back to 2000 ms when DefaultSettings has no value.
        mMinDuration = DefaultSettings.getInstance().getFreeRecordMinDuration(DEFAULT_MIN_DURATION);
    }


    /**
     * Must run before the other view methods: setInitRecordView returns early until then, and most
     * other methods use the view fields without a null check.
     */
    public void onViewCreated(View v) {
        initView(v);
    }

    private void initView(View v) {
        // Each view id is looked up by resource name through ResUtil, so these names must exist in
        // the layout.
        mRecordLayout = (RelativeLayout) v.findViewById(ResUtil.getId(mContext, "record_layout"));
        mRecordLayout.setOnClickListener(this);

        mStartIcon = (ImageView) v.findViewById(ResUtil.getId(mContext, "img_record_start"));
        mRedDotIcon = (ImageView) v.findViewById(ResUtil.getId(mContext, "red_dot"));
        mRoundProgressView = (RoundProgressView) v.findViewById(ResUtil.getId(mContext, "record_encoding_progress_bar"));
        mTxtStatus = (TextView) v.findViewById(ResUtil.getId(mContext, "txt_status"));

        mIsInit = true;

        //兼容适配分辨率和界面缩放比不为1的情况
        ViewGroup.LayoutParams layoutParams = mRecordLayout.getLayoutParams();
        // Both multipliers default to 1.0 when the setting is absent, which leaves the layout
        // unscaled.
        float widthMul = UserSettings.getFloat(103207, 1.0f);
        float heightMul = UserSettings.getFloat(103208, 1.0f);
        // Scaling applies when either multiplier differs from 1.0; if both are exactly
        // 1.0, nothing is scaled. Example: a 200x80 layout with 1.5 and 0.5 becomes 300x40, and
        // the children are scaled by the same factors.
        if (widthMul != 1.0f || heightMul != 1.0f) {
            layoutParams.width = (int) (layoutParams.width * widthMul);
            layoutParams.height = (int) (layoutParams.height * heightMul);
            mRecordLayout.setLayoutParams(layoutParams);
            FloatPanelUtil.scaleAllChildren(mRecordLayout, widthMul, heightMul);
            mRecordLayout.requestLayout();
            mRecordLayout.invalidate();
        }
    }

    public TextView getStatusView() {
        return mTxtStatus;
    }

    /*****************************************Start 录制状态栏样式与文案更新******************************************/

    /**
     * 设置初始化录制图标
     */
    public void setInitRecordView() {
        if (!mIsInit) {
            return;
        }
        // Clearing this flag lets the next setStartRecordView call apply the recording background
        // and icon again.
        isStartRecordView = false;
        mRecordLayout.setBackgroundResource(android.R.color.transparent);

        mStartIcon.setImageResource(ResUtil.getDrawableId(mContext, "psr_ic_record_front"));
        mStartIcon.setVisibility(View.VISIBLE);

        mRedDotIcon.setVisibility(View.GONE);
        mRoundProgressView.setVisibility(View.GONE);
        setRecordStatusViewRedDot(false);
        // The text is set but hidden here; updateInitRecordStatusView(true) can show it later
        // without setting it again.
        mTxtStatus.setText(ResUtil.getString(mContext, "psr_record_warn_finish"));
        mTxtStatus.setVisibility(View.GONE);

        // Also resets the icon's alpha, which the breathing animation may have left partly faded.
        stopAnimation();
    }

    /**
     * 设置开启录制后录制图标
     */
    public void setStartRecordView() {
        // Repeated calls during one recording return here, so the background and icon are not
        // reloaded on every call.
        if (isStartRecordView) {
            return;
        }
        isStartRecordView = true;
        mRecordLayout.setBackgroundResource(ResUtil.getDrawableId(mContext, "psr_recording_background"));

        mStartIcon.setImageResource(ResUtil.getDrawableId(mContext, "psr_ic_recording"));

        mRedDotIcon.setVisibility(View.GONE);
        mRoundProgressView.setVisibility(View.GONE);

        setRecordStatusViewRedDot(true);

        mTxtStatus.setText("");
        mTxtStatus.setVisibility(View.VISIBLE);
    }

    private void setRecordStatusViewRedDot(boolean enable) {
        // A drawable id of 0 clears the left compound drawable, which removes the red dot.
        int redRD = 0;
        if (enable) {
            redRD = ResUtil.getDrawableId(mContext, "psr_reddot_bg");
        }
        mTxtStatus.setCompoundDrawablesWithIntrinsicBounds(redRD, 0, 0, 0);
    }


    /**
     * 更新录制过程中的红点
     *
     * @param isVisible 是否可见
     */
    public void updateRedDot(boolean isVisible) {
        if (mRedDotIcon != null) {
            mRedDotIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 更新初始化后右下角录制图标的状态栏
     */
    public void updateInitRecordStatusView(boolean visible) {
        if (mTxtStatus == null) {
            return;
        }
        mTxtStatus.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * With an empty title the view is still made visible, but its old text and drawable stay as
     * they were.
     */
    private void updateStartRecordStatusView(String title, boolean needRedDot) {
        updateInitRecordStatusView(true);
        if (TextUtils.isEmpty(title)) {
            return;
        }
        mTxtStatus.setText(title);
        setRecordStatusViewRedDot(needRedDot);
    }
    /*****************************************End 录制状态栏样式与文案更新******************************************/


/********************************************Start 更新录制图标**************************************************/

    /**
     * 更新右下角Icon状态:“正在录制”，带定时器。
     */
    public void updateRecordingStatus() {
        mRoundProgressView.setVisibility(View.GONE);
        mStartIcon.setVisibility(View.VISIBLE);

        // Cancels any earlier clock so only one is ticking, then resets the start time: a second
        // call restarts counting from zero and drops any pause offset.
        stopTimer();
        mStartTime = System.currentTimeMillis();
        mClock = SimpleClock.set(1000, 0, new OnClockListener() {
            @Override
            public boolean onClockArrived(final Clock clock) {
                // Stops doing work as soon as the panel has left RECORDING.
                if (mFloatPanel.getStatus() != RecordDialog.Status.RECORDING) {
                    return false;
                }

                // Warning warnMessage
                final String updateTitle;
                // While mIsWarn is true the warning text replaces the duration, and mInterval is
                // not refreshed on that tick.
                if (mIsWarn && mWarnMessage != null) {
                    updateTitle = mWarnMessage;
                } else {
                    mInterval = System.currentTimeMillis() - mStartTime;
                    // Whole seconds are passed on, for example 65,400 ms becomes 65.
                    updateTitle = DateUtil.getVideoRecordDuration((int) (mInterval / 1000));
                }

                SRCommon.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // Status is checked again because it can change between the tick and the
                        // moment the posted runnable runs.
                        if (mFloatPanel.getStatus() == RecordDialog.Status.RECORDING) {
                            updateStartRecordStatusView(updateTitle, true);
                        }
                    }
                });
                return true;
            }
        });
        startAnimation();
    }

    private void startAnimation() {
        // /设置mStartIcon呼吸灯效果
        mAlphaAnimator = ObjectAnimator.ofFloat(mStartIcon, "alpha", 1.0f, 0.2f);
        mAlphaAnimator.setDuration(1200);
        mAlphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAlphaAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mAlphaAnimator.start();
    }

    private void stopAnimation() {
        if (mAlphaAnimator != null) {
            // The repeat count is dropped to 0 before cancel and end, and the alpha is reset to
            // 1.0 so the icon is not left mid-fade.
            mAlphaAnimator.setRepeatCount(0);
            mAlphaAnimator.cancel();
            mAlphaAnimator.end();
            mStartIcon.setAlpha(1.0f);
        }
    }


    /**
     * 更新右下角Icon状态:“结束录制”，延时后自动进入预览。
     */
    public void updatePreviewStatus() {
        // After 100 ms this simulates a tap on the layout. In PREVIEW status that passes mFilePath
        // to onPreviewBtnClick, so startPreview should have run by then.
        stopTimer();
        mRoundProgressView.setVisibility(View.GONE);
        mStartIcon.setVisibility(View.VISIBLE);

        SRCommon.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //自动走预览
                RecordDialogUI.this.onClick(mRecordLayout);
            }
        }, 100);
    }

    public void updateEncodingStatus() {
        stopTimer();
        mRoundProgressView.setVisibility(View.GONE);
        mStartIcon.setVisibility(View.GONE);
        updateStartRecordStatusView(ResUtil.getString(mContext, "psr_encoding_tips"), false);
    }

    /**
     * 开始预览的时候调用
     *
     * @param videoPath
     */
    public void startPreview(String videoPath) {
        // Stores the path that the PREVIEW branch of onClick passes to the listener.
        mFilePath = videoPath;
        mFloatPanel.updateStatus(RecordDialog.Status.PREVIEW);
    }


    /********************************************End 更新录制图标**************************************************/


    /**
     * 更新警告信息
     *
     * @param warnMessage 警告信息
     * @param lengthShort 显示普通文案的时间，一秒加一。显示警告和普通文案的间隔比例为 1：lengthShort
     */
    public void updateWarningStatus(String warnMessage, final int lengthShort) {
        // Shows the warning at once and restarts the cycle, cancelling any earlier warning clock.
        // lengthShort must be positive, because 0 makes the modulo below throw
        // ArithmeticException.
        mWarnMessage = warnMessage;
        mWarnTimeCount = 0;
        mIsWarn = true;
        if (mWarnClock != null && !mWarnClock.isCanceled()) {
            mWarnClock.cancel();
        }
        //更新状态图标
        mStartIcon.setImageResource(ResUtil.getDrawableId(mContext, "psr_ic_recording_no_enough"));
        mWarnClock = SimpleClock.set(1000, 0, new OnClockListener() {
            @Override
            public boolean onClockArrived(Clock clock) {
                // With lengthShort 3, counts 0, 1, 2, 3 give warning, duration, duration, warning,
                // so one tick in three shows the warning; lengthShort 1 always shows the warning.
                if (mWarnTimeCount % lengthShort == 0) {
                    mIsWarn = true;
                } else {
                    mIsWarn = false;
                }
                mWarnTimeCount++;
                return true;
            }
        });
    }

    /**
     * 记录暂停时的时间点
     */
    public void updatePauseStatus() {
        // Only the first of repeated pause calls is recorded, so the pause length runs from the
        // earliest one.
        if (mPauseTimePoint == -1) {
            mPauseTimePoint = System.currentTimeMillis();
        }
    }

    /**
     * 恢复录制时把暂停时长计入开始时间
     */
    public void updateResumeStatus() {
        // For example, with a start of 10,000, a pause at 15,000 and a resume at 18,000, the start
        // becomes 13,000, and a tick at 20,000 shows 7 seconds.
        if (mPauseTimePoint != -1) {
            long pauseInterval = System.currentTimeMillis() - mPauseTimePoint;
            mStartTime = mStartTime + pauseInterval;
            mPauseTimePoint = -1;
        }
    }


    /**
     * 获取录制时间间隔
     *
     * @return 时间值(ms)
     */
    public long getRecordInterval() {
        return mInterval;
    }

    private void stopTimer() {
        if (mClock != null) {
            SimpleClock.cancel(mClock);
        }
    }

    /**
     * A saved startPoint other than (-1, -1) is copied into the window position as it is;
     * otherwise startPos is read per axis.
     */
    protected void initPosition(PointF startPos, Point startPoint) {
        float x = startPos.x;
        float y = startPos.y;
        WindowManager windowManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = mFloatPanel.getAttributes();
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        if (startPoint.x != -1 && startPoint.y != -1) { //使用历史位置
            if (startPoint.equals(0, 0)) {
                params.x = 0;
                params.y = 0;
            } else {
                params.x = startPoint.x;
                params.y = startPoint.y;
            }
            return;
        }

        // Negative x pins to the left edge, 0 to 1 is a fraction of screen width that centres the
        // panel there, and above 1 is taken as pixels. For example, width 1080, x 0.5 and a 200 px
        // panel give 440. The panel must already be measured.
        if (x < 0.0f) {
            params.x = 0;
        } else if (x <= 1.0f) {
            int mScreenWidth = metrics.widthPixels;
            int mFloatPanelWidth = mFloatPanel.getViewContainer().getMeasuredWidth();
            params.x = (int) (mScreenWidth * x - mFloatPanelWidth / 2);
            if (params.x < 0) {
                params.x = 0;
            }
        } else {
            params.x = (int) x;
        }

        // Negative y puts the panel against the bottom edge; the other ranges work as for x and
        // use the screen height.
        if (y < 0.0f) {
            params.y = metrics.heightPixels - mFloatPanel.getViewContainer().getMeasuredHeight();
        } else if (y <= 1.0f) {
            int mScreenHeight = metrics.heightPixels;
            int mFloatPanelHeight = mFloatPanel.getViewContainer().getMeasuredHeight();
            params.y = (int) (mScreenHeight * y - mFloatPanelHeight / 2);
            if (params.y < 0) {
                params.y = 0;
            }
        } else {
            params.y = (int) y;
        }
    }


    @Override
    public void onClick(final View v) {
        // The view is disabled for 500 ms and re-enabled by a posted runnable, so repeated taps in
        // that time are ignored.
        v.setEnabled(false);
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 防止连续点击，延时后恢复可点击
                v.setEnabled(true);
            }
        }, 500);
        int id = v.getId();
        if (id == ResUtil.getId(mContext, "record_layout")) {
            switch (mFloatPanel.getStatus()) {
                // In INIT the record panel is dismissed and the expanded dialog is shown instead.
                case INIT:
                    SrpUIController.getInstance().dismissRecordDialog();
                    SrpUIController.getInstance().showExpandDialog(mContext);
                    break;
                case RECORDING:
                    // The clock and animation are stopped before the listener is told, so no
                    // further duration update follows the stop tap.
                    SimpleClock.cancel(mClock);
                    stopAnimation();
                    if (mListener != null) {
                        mListener.onStopRecordBtnClick();
                    }
                    break;
                case PREVIEW:
                    if (mListener != null) {
                        mListener.onPreviewBtnClick(mFilePath);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void onDestroy() {
        // Cancels only the warning clock; the recording clock is cancelled through stopTimer or
        // the RECORDING tap.
        if (mWarnClock != null) {
            mWarnClock.cancel();
        }
    }

    public interface RecordStatusDialogListener {
        void onStopRecordBtnClick();

        void onPreviewBtnClick(String videoPath);
    }
}
