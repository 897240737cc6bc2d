/*
 * Shows the expanded floating record panel with back, record and video-manager buttons, a loading
 * spinner and a red-dot badge. onCreate inflates the layout by name and wires the three buttons to
 * onClick. It also restores the badge from SharedPreferences and applies the move lock and size
 * scaling from UserSettings. Pressing record subscribes mRecordStateListener to RecordStatus
 * events 1002 and 1003 and starts recording through RecordControllerActivity or mRecordMgr. Either
 * event closes this panel and asks SrpUIController for the record dialog in the matching state.
 * Badge changes go through a main-looper Handler, and onDestroy saves the badge flag and
 * unsubscribes the listener.
 */
package com.rallaria.pandora.srp.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.rallaria.pandora.srp.cache.SharedPreferences;
import com.rallaria.pandora.srp.cache.UserSettings;
import com.rallaria.pandora.srp.event.Event;
import com.rallaria.pandora.srp.event.EventCenter;
import com.rallaria.pandora.srp.event.EventSource;
import com.rallaria.pandora.srp.event.Observer;
import com.rallaria.pandora.srp.ui.SrpUIController;
import com.rallaria.pandora.srp.ui.component.MovableClickFloatPanel;
import com.rallaria.pandora.srp.util.FloatPanelUtil;
import com.rallaria.pandora.srp.util.RecordControllerActivity;
import com.rallaria.pandora.srp.util.ResUtil;
import com.rallaria.pandora.srp.util.log.LogUtil;

public class ExpandDialog extends MovableClickFloatPanel implements View.OnClickListener {
  private String TAG = "PSR ExpandDialog";
  private ImageView mBtn_record;
  private ProgressBar mRecordStatusLoadProgress;
  private ImageView mRedDot;
  /**
   * Because this flag is static, it is shared by all ExpandDialog instances; onCreate overwrites
   * it from SharedPreferences.
   */
  private static boolean mIsRedDot = false;
  /**
   * Message codes for mHandler; WHAT_PROGRESS is only logged.
   */
  private static final int WHAT_PROGRESS = 0;
  private static final int WHAT_RED_DOT = 1;

  public ExpandDialog(Context context) {
    super(context);
    // This context, not getContext(), is what the SrpUIController and RecordControllerActivity
    // calls receive.
    mContext = context;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    Context context = getContext();
    // 填充layout到Dialog的view容器
    setContentView(ResUtil.getLayoutId(context, "psr_layout_float_record_expand"));
    View ic_back = findViewById(ResUtil.getId(context, "ic_back"));
    ic_back.setOnClickListener(this);
    mBtn_record = (ImageView) findViewById(ResUtil.getId(context, "btn_record"));
    mBtn_record.setOnClickListener(this);
    findViewById(ResUtil.getId(context, "btn_videomanager")).setOnClickListener(this);
    mRecordStatusLoadProgress =
        (ProgressBar) findViewById(ResUtil.getId(context, "record_loading_icon"));
    mRedDot = (ImageView) findViewById(ResUtil.getId(context, "red_dot"));
    // Restores the badge from storage; updateRedDot and onDestroy write it back through
    // setOpenRedDot.
    mIsRedDot = SharedPreferences.getInstance().isRedDotShow();
    if (mIsRedDot) {
      mRedDot.setVisibility(View.VISIBLE);
    } else {
      mRedDot.setVisibility(View.GONE);
    }
    // The panel starts with the spinner hidden and the record button clickable.
    setRecordStatusDialogLoading(false);
    setFinishOnTouchOutside(true);
    // lockMove is applied at creation when setting 100005 is true.
    if (UserSettings.getBoolean(100005, false)) {
      lockMove();
    }

    RelativeLayout mBackground =
        (RelativeLayout) findViewById(ResUtil.getId(context, "background"));
    ViewGroup.LayoutParams layoutParams = mBackground.getLayoutParams();
    // Rates come from settings 103207 and 103208 and default to 1.0, which leaves the layout
    // untouched.
    float widthScaleRate = UserSettings.getFloat(103207, 1.0f);
    float heightScaleRate =
        UserSettings.getFloat(103208, 1.0f);
    // Scaling happens when either rate differs from 1.0; if both are 1.0, nothing is scaled.
    // Example: width 200 at rate 1.5 becomes 300, with fractions truncated by the int cast.
    if (widthScaleRate != 1.0f || heightScaleRate != 1.0f) {
      layoutParams.width = (int) (layoutParams.width * widthScaleRate);
      layoutParams.height = (int) (layoutParams.height * heightScaleRate);
      mBackground.setLayoutParams(layoutParams);
      FloatPanelUtil.scaleAllChildren(mBackground, widthScaleRate, heightScaleRate);
      mBackground.requestLayout();
      mBackground.invalidate();
    }
  }

  @Override
  public void show() {
    super.show();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  /**
   * 设置开始录制时的加载动画状态
   */
  public void setRecordStatusDialogLoading(boolean isLoading) {
    // While loading, the record button is not clickable, so no second start can be requested until
    // the spinner is hidden again.
    int progressVisibility = isLoading ? View.VISIBLE : View.GONE;
    mRecordStatusLoadProgress.setVisibility(progressVisibility);
    mBtn_record.setClickable(!isLoading);
  }

  private Context mContext;

  @Override
  public void onClick(final View v) {
    // Disabling the clicked view for 500 ms drops repeated taps; the delayed runnable re-enables
    // the same view.
    v.setEnabled(false);
    v.postDelayed(
        new Runnable() {
          @Override
          public void run() {
            v.setEnabled(true);
          }
        },
        500);
    int id = v.getId();

    if (id == ResUtil.getId(getContext(), "ic_back")) {
      finish();
      SrpUIController.getInstance().showRecordDialog(mContext, false);
    } else if (id == ResUtil.getId(getContext(), "btn_record")) {
      // Subscribes before recording starts, so a result event raised during the start reaches
      // mRecordStateListener.
      EventCenter.addUIObserver(
          mRecordStateListener, "RecordStatus", 1002, 1003);
      // Setting 100023 picks the route: true goes through RecordControllerActivity.recordHandler
      // and false through mRecordMgr.prepareRecordEnv, both with argument 2.
      if (UserSettings.getBoolean(100023, false)) {
        RecordControllerActivity.recordHandler(2, mContext);
      } else {
        mRecordMgr.prepareRecordEnv(2);
      }
    } else if (id == ResUtil.getId(getContext(), "btn_videomanager")) {
      // Forwards result code 4 with empty data to mRecordMgr; the panel stays open.
      mRecordMgr.dispatchResult(4, 0, "");
    }
  }

  private Observer mRecordStateListener =
      new Observer() {

        @Override
        public void onNotify(Event event) {
          // Null events and codes other than 1002 and 1003 are ignored; 1002 opens the record
          // dialog's recording view and 1003 its normal view, and both close this panel first.
          if (event != null) {
            int msg = event.what;
            switch (msg) {
              case 1002:
                finish();
                SrpUIController.getInstance().showRecordDialogForRecording(mContext);
                break;
              case 1003:
                finish();
                SrpUIController.getInstance().showRecordDialog(mContext, false);
                break;
            }
          }
        }
      };

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The Back key is consumed and does nothing, so the panel does not close on Back.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Runs on the main looper, so sendMsg can be called from any thread while view updates stay on
   * the UI thread.
   */
  private Handler mHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);

      switch (msg.what) {
        case WHAT_PROGRESS:
          // obj must be an Integer here and a Boolean for WHAT_RED_DOT, or the unboxing cast
          // throws.
          int progress = (int) msg.obj;
          LogUtil.i(TAG, "progress =" + progress);
          break;
        case WHAT_RED_DOT:
          boolean redDot = (boolean) msg.obj;
          LogUtil.i(TAG, "redDot =" + redDot);
          mIsRedDot = redDot;
          if (mIsRedDot) {
            mRedDot.setVisibility(View.VISIBLE);
          } else {
            mRedDot.setVisibility(View.GONE);
          }
          // Saving here keeps storage in step with the badge as soon as it changes, not only at
          // onDestroy.
          SharedPreferences.getInstance().setOpenRedDot(mIsRedDot);
          break;
      }
    }

  };

  public void sendMsg(int msgType, Object msg) {
    Message message = Message.obtain();
    message.what = msgType;
    message.obj = msg;
    mHandler.sendMessage(message);
  }

  public void updateRedDot(boolean open) {
    // The static flag is set at once, so onDestroy saves the new value even if the queued message
    // has not run yet.
    mIsRedDot = open;
    sendMsg(WHAT_RED_DOT, open);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Unsubscribes with the same source name and codes that onClick registered.
    SharedPreferences.getInstance().setOpenRedDot(mIsRedDot);
    EventCenter.removeObserver(
        mRecordStateListener,
        new EventSource("RecordStatus"),
        1002,
        1003);
  }
}
