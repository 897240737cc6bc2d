/*
 * Drives the views of a recording control panel through the init, recording, encoding and preview
 * statuses held by the owning RecordDialog. While the status is RECORDING, a clock callback
 * computes elapsed time, which is adjusted for pauses, or shows a warning message, then posts the
 * text to the main thread. A second clock flips the warning flag so the message alternates with
 * the time. Taps on the record layout are dispatched by the current status to the listener or to
 * SrpUIController. onViewCreated must run before the other view methods, because they use the
 * views bound there.
 */
package com.tencent.pandora.srp.ui.dialog;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.pandora.srp.R;
import com.tencent.pandora.srp.cache.DefaultSettings;
import com.tencent.pandora.srp.ui.SrpUIController;
import com.tencent.pandora.srp.ui.component.ProgressWheel;
import com.tencent.pandora.srp.ui.component.RoundProgerssView;
import com.tencent.pandora.srp.ui.dialog.RecordDialog.Status;
import com.tencent.pandora.srp.util.DateUtil;
import com.tencent.pandora.srp.util.SRCommon;
import com.tencent.pandora.srp.util.clock.Clock;
import com.tencent.pandora.srp.util.clock.OnClockListener;
import com.tencent.pandora.srp.util.clock.SimpleClock;

public class RecordDialogUI implements OnClickListener {

	private String TAG = "PSR RecordDialogUI";

	/**
	 * Default handed to DefaultSettings when reading the free-record minimum duration.
	 */
	private final static int DEFAULT_MIN_DURATION = 2000;

	private Context mContext;
	private ProgressWheel mProgressWheel;
	private RelativeLayout mRecordLayout;
	private RoundProgerssView mRoundProgressView;
	private ImageView mStartIcon, mRedDotIcon;
	private TextView mTxtStatus;
	private SimpleClock mClock;
	private SimpleClock mWarnClock;
	/**
	 * Volatile because it is written by updateWarningStatus and the warning clock callback, and
	 * read by the recording clock callback.
	 */
	private volatile boolean mIsWarn = false;
	/**
	 * Counts warning clock ticks since the last updateWarningStatus call; mIsWarn is true on every
	 * lengthShort-th tick.
	 */
	private int mWarnTimeCount = 0;
	/**
	 * Reset when recording starts and moved forward by each pause's length in updateResumeStatus,
	 * so elapsed time excludes pauses.
	 */
	public long mStartTime;
	/**
	 * Last elapsed milliseconds computed by the recording clock; it is not updated on ticks that
	 * show the warning message.
	 */
	private long mInterval = 0;
	private long mLastClickTime = -1;
	/**
	 * Set once views are bound; only setInitRecordView checks it.
	 */
	private boolean mIsInit = false;
	/**
	 * Zero means not paused; a nonzero value is the moment the current pause began.
	 */
	private long mPauseTimePoint;
	private String mFilePath;
	private int mMinDuration = 0;
	private ObjectAnimator mAlphaAnimator;

	private RecordStatusDialogListener mListener;
	private RecordDialog mFloatPanel;

	/**
	 * Makes setStartRecordView apply only once until setInitRecordView clears it.
	 */
	private boolean isStartRecordView = false;
	private String mWarnMessage;

	public RecordDialogUI(RecordDialog floatPanel, Context context,
			RecordStatusDialogListener listener) {
		this.mContext = context;
		this.mFloatPanel = floatPanel;
		this.mListener = listener;

		DefaultSettings defaultSettings = DefaultSettings.getInstance();
		mMinDuration = defaultSettings
				.getFreeRecordMinDuration(DEFAULT_MIN_DURATION);
	}

	public void onViewCreated(View view) {
		initView(view);
	}

	private void initView(View view) {
		mRecordLayout = (RelativeLayout) view.findViewById(R.id.record_layout);
		mRecordLayout.setOnClickListener(this);

		mProgressWheel = (ProgressWheel) view.findViewById(R.id.pb_progress);

		mStartIcon = (ImageView) view.findViewById(R.id.img_record_start);
		mRedDotIcon = (ImageView) view.findViewById(R.id.red_dot);
		mRoundProgressView = (RoundProgerssView) view
				.findViewById(R.id.record_encoding_progress_bar);
		mTxtStatus = (TextView) view.findViewById(R.id.txt_status);

		mIsInit = true;
	}

	public TextView getStatusView() {
		return mTxtStatus;
	}

	/**
	 * Returns silently before onViewCreated. It preloads the finish-warning text but hides it, so
	 * updateInitRecordStatusView(true) can reveal it later.
	 */
	public void setInitRecordView() {
		if (!mIsInit) {
			return;
		}

		isStartRecordView = false;

		mRecordLayout.setBackgroundResource(android.R.color.transparent);

		mProgressWheel.setVisibility(View.VISIBLE);
		mStartIcon.setImageResource(R.drawable.psr_ic_record_front);
		mStartIcon.setVisibility(View.VISIBLE);
		mRedDotIcon.setVisibility(View.GONE);

		mRoundProgressView.setVisibility(View.GONE);
		setRecordStatusViewRedDot(false);

		mTxtStatus.setText(mContext.getResources().getString(
				R.string.psr_record_warn_finish));
		mTxtStatus.setVisibility(View.GONE);

		stopAnimation();
	}

	/**
	 * Status text is cleared here and then filled by the recording clock.
	 */
	public void setStartRecordView() {
		if (isStartRecordView) {
			return;
		}

		isStartRecordView = true;

		mRecordLayout
				.setBackgroundResource(R.drawable.psr_recording_background);

		mProgressWheel.setVisibility(View.GONE);
		mStartIcon.setImageResource(R.drawable.psr_ic_recording);
		mRedDotIcon.setVisibility(View.GONE);

		mRoundProgressView.setVisibility(View.GONE);
		setRecordStatusViewRedDot(true);
		mTxtStatus.setText("");
		mTxtStatus.setVisibility(View.VISIBLE);
	}

	private void setRecordStatusViewRedDot(boolean flag) {
		// Zero means no left drawable, which removes the red dot.
		int drawable = 0;
		if (flag) {
			drawable = R.drawable.psr_reddot_bg;
		}
		mTxtStatus.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
	}

	/**
	 * A position of 360 or more hides the wheel; below that the wheel shows with that progress.
	 * For example, 90 sets progress to 90.
	 */
	public void updateProgressWheel(final int position) {
		if (mProgressWheel != null) {
			if (position >= 360) {
				mProgressWheel.setVisibility(View.GONE);
			} else {
				mProgressWheel.setVisibility(View.VISIBLE);
				mProgressWheel.setProgress(position);
			}
		}
	}

	public void updateRedDot(final boolean show) {
		if (mRedDotIcon != null) {
			mRedDotIcon.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public void updateInitRecordStatusView(final boolean show) {
		if (mTxtStatus != null) {
			mTxtStatus.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The status view is always made visible; null or empty text leaves the previous text and dot
	 * in place.
	 */
	private void updateStartRecordStatusView(String text, boolean redDot) {
		updateInitRecordStatusView(true);

		if (TextUtils.isEmpty(text)) {
			return;
		}

		mTxtStatus.setText(text);
		setRecordStatusViewRedDot(redDot);
	}

	/**
	 * Cancels any earlier recording clock before starting a new one, so only one clock updates the
	 * elapsed time.
	 */
	public void updateRecordingStatus() {
		mRoundProgressView.setVisibility(View.GONE);
		mStartIcon.setVisibility(View.VISIBLE);

		stopTimer();

		mStartTime = System.currentTimeMillis();

		mClock = SimpleClock.set(1000, 0, new OnClockListener() {
			@Override
			public boolean onClockArrived(Clock clock) {
				// Returning false once the dialog has left RECORDING stops further updates from
				// this tick.
				if (mFloatPanel.getStatus() != Status.RECORDING) {
					return false;
				}

				final String time;
				// While the warn flag is on, the message replaces the time and mInterval is not
				// advanced.
				if (mIsWarn && mWarnMessage != null) {
					time = mWarnMessage;
				} else {
					// For example, with 65 400 ms elapsed, 65 seconds are passed to DateUtil.
					mInterval = System.currentTimeMillis() - mStartTime;
					time = DateUtil
							.getVideoRecordDuration((int) (mInterval / 1000));
				}

				SRCommon.runOnMain(new Runnable() {

					@Override
					public void run() {
						// Status is checked again on the main thread because it can change between
						// the tick and this post.
						if (mFloatPanel.getStatus() == Status.RECORDING) {
							updateStartRecordStatusView(time, true);
						}
					}
				});
				return true;
			}
		});
		startAnimation();
	}

	private void startAnimation() {
		// Blinks the start icon from full opacity to 0.2 over 1200 ms and back, repeating until
		// stopAnimation runs.
		mAlphaAnimator = ObjectAnimator.ofFloat(mStartIcon, "alpha", 1f, 0.2f);
		mAlphaAnimator.setDuration(1200);
		mAlphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
		mAlphaAnimator.setRepeatMode(ObjectAnimator.REVERSE);
		mAlphaAnimator.start();
	}

	private void stopAnimation() {
		if (mAlphaAnimator != null) {
			// Repeat count is zeroed before cancelling; alpha is then forced back to 1 because
			// stopping can leave the icon partly faded.
			mAlphaAnimator.setRepeatCount(0);
			mAlphaAnimator.cancel();
			mAlphaAnimator.end();

			mStartIcon.setAlpha(1.0f);
		}
	}

	/**
	 * After 100 ms, simulates a tap on the record layout; in PREVIEW status this hands mFilePath
	 * to onPreviewBtnClick.
	 */
	public void updatePreviewStatus() {

		stopTimer();

		mRoundProgressView.setVisibility(View.GONE);
		mStartIcon.setVisibility(View.VISIBLE);

		SRCommon.mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				onClick(mRecordLayout);
			}
		}, 100);
	}

	/**
	 * Swaps the start icon for the round progress view and shows the encoding tip without a red
	 * dot.
	 */
	public void updateEncodingStatus() {

		stopTimer();

		mRoundProgressView.setVisibility(View.VISIBLE);
		mStartIcon.setVisibility(View.GONE);

		updateStartRecordStatusView(
				mContext.getResources().getString(R.string.psr_encoding_tips),
				false);
	}

	public void startPreview(String filePath) {
		// Stored for the preview tap; the status change goes through RecordDialog, which may then
		// call updatePreviewStatus.
		mFilePath = filePath;
		mFloatPanel.updateStatus(Status.PREVIEW);
	}

	/**
	 * lengthShort must be nonzero, since it is used as a modulus. With lengthShort 3, ticks 0, 1,
	 * 2, 3 set the flag true, false, false, true, so the message shows on one tick in three.
	 */
	public void updateWarningStatus(String message, final int lengthShort) {

		mWarnMessage = message;
		mWarnTimeCount = 0;
		mIsWarn = true;

		// Replaces any running warning clock so two clocks never advance the same counter.
		if (mWarnClock != null && !mWarnClock.isCanceled()) {
			mWarnClock.cancel();
		}

		mStartIcon.setImageResource(R.drawable.psr_ic_recording_no_enough);

		mWarnClock = SimpleClock.set(1000, 0, new OnClockListener() {
			@Override
			public boolean onClockArrived(Clock clock) {
				mIsWarn = (mWarnTimeCount % lengthShort == 0) ? true : false;
				mWarnTimeCount++;
				return true;
			}
		});
	}

	/**
	 * Only the first call in a pause records the moment; repeated calls are ignored until
	 * updateResumeStatus clears it.
	 */
	public void updatePauseStatus() {
		if (mPauseTimePoint == 0) {
			mPauseTimePoint = System.currentTimeMillis();
		}
	}

	/**
	 * Expects an earlier updatePauseStatus call. For example, paused at 10 000 and resumed at 13
	 * 000 moves mStartTime forward 3000 ms.
	 */
	public void updateResumeStatus() {
		mStartTime += (System.currentTimeMillis() - mPauseTimePoint);
		mPauseTimePoint = 0;
	}

	/**
	 * Returns the value from the last recording tick, not a live measurement.
	 */
	public long getRecordInterval() {
		return mInterval;
	}

	/**
	 * Cancels only the recording clock; the warning clock is cancelled in onDestroy.
	 */
	private void stopTimer() {
		if (mClock != null) {
			SimpleClock.cancel(mClock);
		}
	}

	/**
	 * An explicit position with neither coordinate at -1 is copied as is. Otherwise, on each axis,
	 * a value below 0 snaps to an edge, 0 to 1 centres the panel at that fraction of the screen,
	 * and above 1 is taken as pixels. For example, x 0.5 on a 1080-wide screen with a 200-wide
	 * panel gives 540 - 100 = 440.
	 */
	protected void initPosition(final PointF viewPosition, final Point position) {
		// 相对坐标设置
		float x = viewPosition.x;
		float y = viewPosition.y;
		WindowManager windowManager = (WindowManager) mContext
				.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		LayoutParams window = mFloatPanel.getAttributes();
		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);

		if (position.x != -1 && position.y != -1) {// 如果插件设置了初始位置
			if (!position.equals(0, 0)) {
				window.x = position.x;
				window.y = position.y;
			} else {
				window.x = 0;
				window.y = 0;
			}
		} else {
			if (x < 0.0f) {
				// Left
				window.x = 0;
			} else if (x <= 1.0f) {
				// x在0到1之间，按窗口宽度百分比移动
				window.x = (int) (outMetrics.widthPixels * x - mFloatPanel
						.getViewContainer().getMeasuredWidth() / 2);
				// Clamps so a panel wider than twice its target offset does not start off the left
				// edge.
				if (window.x < 0)
					window.x = 0;
			} else {
				window.x = (int) x;
			}
			// A negative y puts the panel flush with the bottom, using its measured height.
			if (y < 0.0f) {
				// Bottom
				window.y = outMetrics.heightPixels
						- mFloatPanel.getViewContainer().getMeasuredHeight();
			} else if (y <= 1.0f) {
				// y在0到1之间，按窗口高度百分比移动
				window.y = (int) (outMetrics.heightPixels * y - mFloatPanel
						.getViewContainer().getMeasuredHeight() / 2);
				if (window.y < 0)
					window.y = 0;
			} else {
				window.y = (int) y;
			}
		}

	}

	/**
	 * The view is disabled for 500 ms to absorb repeated taps. Only the record layout is handled,
	 * and any status other than these three does nothing.
	 */
	@Override
	public void onClick(final View view) {

		view.setEnabled(false);
		view.postDelayed(new Runnable() {

			@Override
			public void run() {

				view.setEnabled(true);
			}
		}, 500);

		if (view.getId() == R.id.record_layout) {

			switch (mFloatPanel.getStatus()) {
			case PREVIEW:
				if (mListener != null) {
					mListener.onPreviewBtnClick(mFilePath);
				}
				break;
			case RECORDING:
				// The clock is cancelled before notifying the listener, so no further time updates
				// arrive after stopping.
				SimpleClock.cancel(mClock);
				stopAnimation();
				if (mListener != null)
					mListener.onStopRecordBtnClick();
				break;
			case INIT:
				// Closes the record dialog before opening the expanded one.
				SrpUIController.getInstance().dismissRecordDialog();
				SrpUIController.getInstance().showExpandDialog(mContext);
				break;
			}
		}
	}

	public interface RecordStatusDialogListener {
		void onStopRecordBtnClick();

		void onPreviewBtnClick(String filePath);
	}

	/**
	 * Only the warning clock is cancelled here; the recording clock is stopped through stopTimer
	 * or the recording tap.
	 */
	public void onDestroy() {
		if (mWarnClock != null) {
			mWarnClock.cancel();
		}
	}
}
