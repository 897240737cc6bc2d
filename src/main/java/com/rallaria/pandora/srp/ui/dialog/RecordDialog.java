/*
 * Runs the floating record panel as a small state machine over Status and leaves all view work to
 * RecordDialogUI. The constructor subscribes mRecordStatusListener to RecordStatus events 1000 and
 * 1001. Event 1000 switches the UI to preview and starts a one-second finish notice on
 * mainHandler, and 1001 returns to INIT. updateStatus records the new Status on the caller's
 * thread and applies the matching view on the main thread through SRCommon.runOnMain, keeping the
 * last applied state in mPreviewStatus. onDestroy cancels pending notice ticks, destroys the UI
 * helper and unsubscribes.
 */
package com.rallaria.pandora.srp.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.rallaria.pandora.srp.cache.DefaultSettings;
import com.rallaria.pandora.srp.cache.SharedPreferences;
import com.rallaria.pandora.srp.cache.UserSettings;
import com.rallaria.pandora.srp.event.Event;
import com.rallaria.pandora.srp.event.EventCenter;
import com.rallaria.pandora.srp.event.EventSource;
import com.rallaria.pandora.srp.event.Observer;
import com.rallaria.pandora.srp.ui.component.MovableClickFloatPanel;
import com.rallaria.pandora.srp.util.ResUtil;
import com.rallaria.pandora.srp.util.SRCommon;
import com.rallaria.pandora.srp.util.log.LogUtil;

public class RecordDialog extends MovableClickFloatPanel {
  private String TAG = "PSR RecordDialog";

  private static final int WHAT_PROGRESS = 0;
  private static final int WHAT_RED_DOT = 1;
  private static final int WHAT_RECORD_FINISH = 2;

  private RecordDialogUI mRecordDialogUI;
  /**
   * Because this flag is static, every RecordDialog shares it; INIT reloads it from
   * SharedPreferences and updateRedDot overwrites it.
   */
  private static boolean mIsRedDot = false;
  /**
   * Counts the ticks shown by the current finish notice; WHAT_RECORD_FINISH resets it to 0 after
   * the third tick.
   */
  private int mRecordFinishWarnCount = 0;
  /**
   * While this is true, each onStart dispatches code 1005; setShowType sets it.
   */
  private boolean mIsFirstShow = false;

  public enum Status {
    INIT, RECORDING, ENCODING, PREVIEW
  }

  private Status mStatus = Status.INIT;
  /**
   * Holds the last status whose view the main-thread runnable finished applying; ENCODING checks
   * it.
   */
  private Status mPreviewStatus = Status.INIT;

  public RecordDialog(Context context, RecordDialogUI.RecordStatusDialogListener recordStatusDialogListener) {
    super(context);
    mRecordDialogUI = new RecordDialogUI(this, context, recordStatusDialogListener);
    registerAllListener();
  }

  public void setShowType(boolean isFirstShow) {
    // Two true calls in a row cancel out: from false, one true call gives true and a second gives
    // false; any false call stores false.
    if (isFirstShow && mIsFirstShow) {
      mIsFirstShow = false;
      return;
    }
    mIsFirstShow = isFirstShow;
  }

  public void initRecord() {
    updateStatus(Status.INIT);
  }

  public void startRecord() {
    updateStatus(Status.RECORDING);
  }

  public void startEncoding() {
    updateStatus(Status.ENCODING);
  }

  public void startPreview(String path) {
    mRecordDialogUI.startPreview(path);
  }

  /**
   * Posted to the main thread, so worker threads can call it; updatePauseStatus and
   * updateResumeStatus below call RecordDialogUI on the caller's thread instead.
   */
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

  public void updateStatus(Status status) {
    // Set on the caller's thread. The runnable applies the status passed to this call.
    mStatus = status;
    final Status target = status;
    SRCommon.runOnMain(new Runnable() {
      @Override
      public void run() {
        // Every status except INIT first switches to the start-record layout, then runs its own
        // update.
        if (target != Status.INIT) {
          mRecordDialogUI.setStartRecordView();
        } else {
          mRecordDialogUI.setInitRecordView();
        }
        switch (target) {
          case INIT:
            mIsRedDot = SharedPreferences.getInstance().isRedDotShow();
            mRecordDialogUI.updateRedDot(mIsRedDot);
            break;
          case RECORDING:
            mRecordDialogUI.updateRecordingStatus();
            break;
          case PREVIEW:
            mRecordDialogUI.updatePreviewStatus();
            break;
          case ENCODING:
            Log.i(TAG, "mPreStatus:" + mPreviewStatus);
            // ENCODING updates the UI only right after RECORDING; from any other state it returns
            // early and mPreviewStatus keeps its old value. For example, RECORDING then ENCODING
            // shows the encoding view, while INIT then ENCODING shows only the start-record
            // layout.
            if (mPreviewStatus != Status.RECORDING) {
              return;
            }
            mRecordDialogUI.updateEncodingStatus();
            break;
        }
        mPreviewStatus = target;
      }
    });
  }

  @Override
  public void onCreate() {
    super.onCreate();
    setContentView(ResUtil.getLayoutId(getContext(), "psr_layout_float_record"));
    mRecordDialogUI.initPosition(
        DefaultSettings.getInstance().getDefaultManualRecorderPosition(),
        getRecordIconPositionByPreF());

    if (UserSettings.getBoolean(100005, false)) {
      lockMove();
    }
    // Called after setContentView and initPosition, so the helper receives a container that
    // already holds the inflated layout.
    mRecordDialogUI.onViewCreated(getViewContainer());
  }

  @Override
  public void onStart() {
    super.onStart();
    // mIsFirstShow is not cleared here, so every start while it is true dispatches code 1005
    // again; a null mRecordMgr skips the dispatch.
    if (mIsFirstShow) {
      if (mRecordMgr != null) {
        mRecordMgr.dispatchResult(
            1,
            1005,
            "float record dialog showed");
      }
    }
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  public void updateRedDot(boolean open) {
    // The static flag changes at once; the view and the stored value follow when mainHandler
    // handles WHAT_RED_DOT.
    mIsRedDot = open;
    sendMsg(WHAT_RED_DOT, open);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Main-looper handler for red-dot updates and the finish notice; for WHAT_RED_DOT, obj must be a
   * Boolean or the unboxing cast throws.
   */
  private Handler mainHandler =
      new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
          super.handleMessage(msg);
          switch (msg.what) {
            case WHAT_PROGRESS:
              int progress = (int) msg.obj;
              LogUtil.i(TAG, "progress =" + progress);
              break;
            case WHAT_RED_DOT:
              boolean redDot = (boolean) msg.obj;
              LogUtil.i(TAG, "redDot =" + redDot);
              mIsRedDot = redDot;
              mRecordDialogUI.updateRedDot(mIsRedDot);
              SharedPreferences.getInstance().setOpenRedDot(mIsRedDot);
              break;
            case WHAT_RECORD_FINISH:
              // Repeats once a second while the count is below 3: ticks 0, 1 and 2 show the status
              // view, and tick 3 hides it and resets mRecordFinishWarnCount for the next finish.
              if (mRecordDialogUI.getStatusView() == null) {
                // Without a status view the chain stops and leaves mRecordFinishWarnCount at its
                // current value.
                return;
              }
              if (mRecordFinishWarnCount >= 3) {
                mRecordFinishWarnCount = 0;
                mRecordDialogUI.updateInitRecordStatusView(false);
                return;
              }
              if (mRecordDialogUI.getStatusView().getVisibility() != View.VISIBLE) {
                mRecordDialogUI.updateInitRecordStatusView(true);
              }
              mRecordFinishWarnCount++;
              // Re-posts itself; onDestroy removes these messages, so the chain ends with the
              // panel.
              sendEmptyMessageDelayed(WHAT_RECORD_FINISH, 1 * 1000);
              break;
          }
        }
      };

  private void sendMsg(int msgType, Object msg) {
    Message message = Message.obtain();
    message.what = msgType;
    message.obj = msg;
    mainHandler.sendMessage(message);
  }

  /**
   * true while not subscribed; it makes a repeated registerAllListener or removeAllListener call
   * do nothing.
   */
  private boolean isRemove = true;

  private void removeAllListener() {
    if (isRemove) {
      return;
    }
    isRemove = true;
    EventCenter.removeObserver(
        mRecordStatusListener,
        new EventSource("RecordStatus"),
        1000,
        1001);
  }

  private void registerAllListener() {
    if (!isRemove) { //已注册则不再重复注册
      return;
    }
    isRemove = false;
    EventCenter.addUIObserver(
        mRecordStatusListener,
        "RecordStatus",
        1000,
        1001);
  }

  private Observer mRecordStatusListener =
      new Observer() {
        @Override
        public void onNotify(Event event) {
          if (event != null) {
            // 1000 puts the UI into preview with a null path and starts the finish notice, while
            // 1001 resets to INIT; null events and other codes are ignored.
            if (event.what == 1000) {
              startPreview(null);
              sendMsg(WHAT_RECORD_FINISH, null);
            } else if (event.what == 1001) {
              initRecord();
            }
          }
        }
      };

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pending finish ticks are removed before RecordDialogUI is destroyed, so none runs against
    // the destroyed helper.
    mainHandler.removeMessages(WHAT_RECORD_FINISH);
    mRecordDialogUI.onDestroy();
    // Unsubscribes with the same source name and codes that registerAllListener used.
    removeAllListener();
  }
}
