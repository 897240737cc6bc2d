/*
 * Offers the same view operations as JSMSDKPxView but runs each one directly on the caller's
 * thread, so callers need to be on the UI thread because the view is created and changed here
 * without posting. The constructor starts the engine and builds the wrapper, setCallback supplies
 * the callback and attaches the engine listener, and addView puts the view into the content frame.
 * setCallback must come before the other calls, since their success and failure paths call
 * mCallback directly. The activity slot is static and shared, and remove clears the instance's
 * fields after detaching.
 */
package com.syrotro.gcloud.msdk.pelronix.core.pxview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.vm.MSDKPxViewWrapper;
import com.syrotro.gcloud.msdk.pelronix.core.vm.PxVMUtils;
import com.pelronix.embedded.EPxTransformType;
import com.pelronix.embedded.IPxExternOpenListener;
import com.pelronix.embedded.IPxViewListener;
import com.pelronix.embedded.PxEmbedMgr;

public class MSDKPxView {
  private String mSeqId;
  private static Activity mActivity = null;
  private int mViewId;
  private MSDKPxViewWrapper mView = null;
  private ViewGroup mContainer;
  private MSDKPxViewCallback mCallback;

  /**
   * A start-up failure is only logged, because no callback exists yet. It leaves mView null, which
   * later calls report as code 11.
   */
  public MSDKPxView(String seqId, int viewId) {
    mSeqId = seqId;
    this.mViewId = viewId;
    MSDKLog.d(seqId, "create MSDKPxView with viewId: " + viewId);
    if (!PxEmbedMgr.IsStartUp() &&
      PxEmbedMgr.StartUp(getActivity(), 0, PxVMUtils.getPixEncryptKey()) != 0) {
        MSDKLog.d(mSeqId, "PxEmbdMgr start up failed");
        return;
    }
    mView = new MSDKPxViewWrapper(getActivity());
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

    mView.setLayoutParams(params);

    mView.InitPxView(true, false);
    MSDKLog.d(mSeqId, "create MSDKPxView " + mViewId + " success");
  }

  /**
   * The listener is attached only when the view exists, so after a failed start-up engine events
   * never reach the callback. Calling this again replaces the listener with one bound to the new
   * callback.
   */
  public void setCallback(MSDKPxViewCallback callback) {
    mCallback = callback;
    if (mView != null) {
      mView.SetPxViewListener(new MSDKPxViewInnerListener(mSeqId, mViewId, mCallback));
    }
  }

  /**
   * A successful attach is reported by the listener's OnViewLoaded, which needs setCallback to
   * have run after construction.
   */
  public void addView() {
    MSDKLog.d(mSeqId, "addView");
    if (mView == null) {
      MSDKLog.e(mSeqId, "no view found to add");
      mCallback.onViewAdded(mSeqId, mViewId, 11, "no view found to add");
      return;
    }
    mContainer = (ViewGroup) getActivity().findViewById(android.R.id.content);
    if (mContainer != null) {
      // ViewGroup.addView throws for a view that already has a parent, so that case is reported
      // with code 11 instead.
      if (mView.getParent() == null) {
        MSDKLog.d(mSeqId, "addView success");
        mContainer.addView(mView);
      } else {
        mCallback.onViewAdded(mSeqId, mViewId, 11, "this view already has a parent");
        MSDKLog.d(mSeqId, "this view already has a parent");
      }
    } else {
      mCallback.onViewAdded(mSeqId, mViewId, 11, "cannot find container to add view");
      MSDKLog.d(mSeqId, "cannot find container to add view");
    }
  }

  public static void setActivity(Activity activity) {
    MSDKLog.d("", "setActivity for MSDKPxView");
    mActivity = activity;
  }

  /**
   * An explicitly set activity wins; otherwise the platform's current activity is used.
   */
  public static  Activity getActivity() {
    if (mActivity == null) {
      return MSDKPlatform.getActivityCur();
    }
    return mActivity;
  }

  /**
   * Coordinates are pixels relative to the parent's top-left corner; for example (100, 50) places
   * the view 100 px right of and 50 px below the content origin.
   */
  public void setPosition(int left, int top) {
    MSDKLog.d(mSeqId, "setPosition left: " + left + " top: " + top);
    if (mView != null) {
      mView.setX(left);
      mView.setY(top);
      mCallback.onSetPosition(mSeqId, mViewId, 0, "");

    } else {
      MSDKLog.e(mSeqId, "no view found to set position");
      mCallback.onSetPosition(mSeqId, mViewId, 11, "no view found to set position");
    }
  }

  /**
   * Accepts pixels or the constants MATCH_PARENT (-1) and WRAP_CONTENT (-2); assigning the params
   * again triggers a new layout.
   */
  public void setSize(int width, int height) {
    MSDKLog.d(mSeqId, "setSize width: " + width + " height: " + height);
    if (mView != null) {
      ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
      layoutParams.width = width;
      layoutParams.height = height;
      mView.setLayoutParams(layoutParams);
      mCallback.onSetSize(mSeqId, mViewId, 0, "");
    } else {
      MSDKLog.e(mSeqId, "no view found to set size");
      mCallback.onSetSize(mSeqId, mViewId, 11, "no view found to set size");
    }
  }

  /**
   * Only failures report here; the load result arrives through OnLoadComplete.
   */
  public void loadUrl(String url) {
    MSDKLog.d(mSeqId, "show with url: " + url);
    if (mView != null) {
      mView.LoadUrl(url);
    } else {
      MSDKLog.e(mSeqId, "no view found to load url");
      mCallback.onLoadUrl(mSeqId, mViewId, 11, "no view found to load url");
    }
  }

  public void setVisibility(boolean visibility) {
    MSDKLog.d(mSeqId, "set visibility: " + visibility);
    if (mView != null) {
      if (visibility) {
        mView.setVisibility(View.VISIBLE);
      } else {
        // INVISIBLE keeps the view's layout space while it is hidden.
        mView.setVisibility(View.INVISIBLE);
      }
      mCallback.onSetVisibility(mSeqId, mViewId, 0, "");
    } else {
      MSDKLog.e(mSeqId, "no view found to set visibility");
      mCallback.onSetVisibility(mSeqId, mViewId, 11, "no view found to set visibility");
    }
  }
  
  /**
   * Reflects only this view's own visibility flag; it returns false once remove has cleared the
   * view.
   */
  public boolean isVisible() {
    if (mView != null && mView.getVisibility() == View.VISIBLE) {
      return true;
    } else {
      return false;
    }
  }

  public void remove() {
    MSDKLog.d(mSeqId, " remove pxview");
    // An unattached view counts as absent, and mContainer is the frame addView stored.
    if (mView == null || mView.getParent() == null) {
      MSDKLog.e(mSeqId, "no view found to remove");
      mCallback.onViewRemoved(mSeqId, mViewId, 11, "no view found to remove");
    } else {
      mContainer.removeView(mView);
    }

    // Runs even after a failed removal, so the instance cannot be reused afterwards.
    destroyView();
  }

  private void destroyView() {
    MSDKLog.d(mSeqId, "MSDKPxView destroyView");
    // Clearing the static activity affects every instance until setActivity is called again.
    mActivity = null;
    mView = null;
    mContainer = null;
    mSeqId = null;
    mCallback = null;
  }

  class MSDKPxViewInnerListener implements IPxViewListener {
    private String mSeqId;
    private int mViewId;
    private MSDKPxViewCallback mObserver;

    MSDKPxViewInnerListener(String seqId, int viewId, MSDKPxViewCallback observer) {
      mSeqId = seqId;
      mViewId = viewId;
      mObserver = observer;
    }

    @Override
    public void OnViewLoaded(int i, String s) {
      MSDKLog.d(mSeqId, "MSDKPxView OnViewLoaded code: " + i + " message: " + s);
      if (mObserver != null) {
        mObserver.onViewAdded(mSeqId, mViewId, i, s);
      }
    }

    @Override
    public void OnViewDestroy() {
      MSDKLog.d(mSeqId, "MSDKPxView OnViewDestroy: ");
      if (mObserver != null) {
        mObserver.onViewRemoved(mSeqId, mViewId, 0, "");
      }
    }

    @Override
    public void OnLoadComplete(String s, int i) {
      // The engine supplies the message before the code; the callback gets code first.
      MSDKLog.d(mSeqId, "MSDKPxView OnLoadComplete code: " + i + " message: " + s);
      if (mObserver != null) {
        mObserver.onLoadUrl(mSeqId, mViewId, i, s);
      }
    }

    @Override
    public void OnInternalError(int i, String s) {
      // Internal errors produce no callback, only a log line.
      MSDKLog.d(mSeqId, "MSDKPxView OnInternalError: " + s + " i: " + i);
    }

    @Override
    public void OnMessage(String s) {
      MSDKLog.d(mSeqId, "MSDKPxView OnMessage: " + s);
      if (mObserver != null) {
        mObserver.onViewMessage(mSeqId, mViewId, 0, s);
      }
    }

    @Override
    public Boolean OnEventConfirm(String s) {
      return null;
    }

    @Override
    public String OnEventPrompt(String s, String m) {
      return null;
    }

    @Override
    public void OnEventTransform(EPxTransformType p, int i, int i1) {
    }

    @Override
    public void OnSetWindowPass(boolean b) {
    }

    @Override
    public void OnSetWindowPriority(int i) {
    }

    @Override
    public void OnExternalClose() {
    }

    @Override
    public void OnExternalOpen(String s, String m, String i, boolean b,
                               IPxExternOpenListener iPxExternOpenListener) {
    }
  }
}
