/*
 * Wraps a PelroNix embedded view so a caller can create it, attach it to the activity's content
 * frame, move, resize, load a URL, show or hide it and remove it, with each request posted to the
 * UI thread and answered through JSMSDKPxViewCallback. The constructor starts the embedded manager
 * if needed and builds the wrapper. addView then places the wrapper in android.R.id.content, and
 * later calls act on that same mView. The activity comes from a static slot shared by all
 * instances, falling back to the platform's current activity. The inner listener relays engine
 * events to the same callback, and remove detaches the view and clears the instance's fields.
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

/**
 * Hosts one PelroNix view inside the activity's content frame. Every public method except isVisible
 * posts its work to the UI thread and reports through mCallback. The result codes are 0 for
 * success, 11 when there is no view, container or free parent slot, and -1 when there is no
 * activity or start-up failed.
 */
public class JSMSDKPxView{
  /**
   * Sequence id copied into every log line and callback so the caller can match replies to
   * requests; destroyView sets it to null.
   */
  private String mSeqId;
  /**
   * Static, so every instance shares it, and destroyView on any one instance clears it for all of
   * them.
   */
  private static Activity mActivity = null;
  private int mViewId;
  /**
   * Stays null until the posted creation succeeds. Requests posted afterwards run behind the
   * creation on the UI thread's queue, so they see the view once start-up has worked.
   */
  private MSDKPxViewWrapper mView = null;
  /**
   * Set only by addView; remove calls removeView on this field, so it depends on addView having
   * run first.
   */
  private ViewGroup mContainer;
  private JSMSDKPxViewCallback mCallback;

  public JSMSDKPxView(String seqId, int viewId, JSMSDKPxViewCallback callback) {
    mSeqId = seqId;
    this.mViewId = viewId;
    mCallback = callback;
    MSDKLog.d(seqId, "create MSDKPxView with viewId: " + viewId);
    if (getActivity() != null) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // Starts the engine only when it is not already running; a non-zero StartUp result
          // reports -1 and leaves mView null, so every later request takes its "no view" path.
          if (!PxEmbedMgr.IsStartUp() &&
          PxEmbedMgr.StartUp(getActivity(), 0, PxVMUtils.getPixEncryptKey()) != 0) {
            MSDKLog.d(mSeqId, "PxEmbdMgr start up failed");
            if (mCallback != null) {
              mCallback.onViewCreated(mSeqId, mViewId, -1, "PxEmbdMgr start up failed");
            }
            return;
          }

          mView = new MSDKPxViewWrapper(getActivity());
          // Full-size parameters; setSize later edits whatever params object the view holds at
          // that time.
          LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
          mView.setLayoutParams(params);
          mView.InitPxView(true, false);

          MSDKLog.d(mSeqId, "create MSDKPxView " + mViewId + " success");
          // The listener keeps its own copies of the id, view id and callback, so it can still
          // report events after destroyView nulls this object's fields.
          mView.SetPxViewListener(new MSDKPxViewInnerListener(mSeqId, mViewId, mCallback));
          if (mCallback != null) {
            // Success is reported only after the listener is attached, so engine events cannot
            // arrive before the caller learns the view exists.
            mCallback.onViewCreated(mSeqId, mViewId, 0, "");
          }
        }
      });
    } else {
      // Nothing is posted on this path, so mView stays null for the life of this object.
      MSDKLog.e(mSeqId, "no activity found, did you setActivity?");
      if (mCallback != null) {
        mCallback.onViewCreated(mSeqId, mViewId, -1, "no activity found, did you setActivity?");
      }
    }
  }

  /**
   * Only failures are reported from here; a successful attach is announced later when the
   * listener's OnViewLoaded forwards onViewAdded.
   */
  public void addView() {
    MSDKLog.d(mSeqId, "addView");
    if (getActivity() != null) {
      getActivity().runOnUiThread(new Runnable() {
        public void run() {
          if (mView == null) {
            MSDKLog.e(mSeqId, "no view found to add");
            if (mCallback != null) {
              mCallback.onViewAdded(mSeqId, mViewId, 11, "no view found to add");
            }
            return;
          }
          // The content frame is looked up on each call and kept in mContainer for remove.
          mContainer = (ViewGroup) getActivity().findViewById(android.R.id.content);
          if (mContainer != null) {
            // A view can have only one parent, and ViewGroup.addView throws IllegalStateException
            // for a view that already has one, so an attached view is refused with code 11
            // instead.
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
      });
    } else {
      MSDKLog.e(mSeqId, "no activity found, did you setActivity?");
      if (mCallback != null) {
        mCallback.onViewAdded(mSeqId, mViewId, -1, "no activity found, did you setActivity?");
      }
    }
  }

  /**
   * Static, so the activity applies to every instance, including ones already created.
   */
  public static void setActivity(Activity activity) {
    MSDKLog.d("", "setActivity for MSDKPxView");
    mActivity = activity;
  }

  /**
   * An explicitly set activity wins; otherwise the platform's current activity is used, which may
   * itself be null.
   */
  public static Activity getActivity() {
    if (mActivity == null) {
      return MSDKPlatform.getActivityCur();
    }
    return mActivity;
  }

  /**
   * setX and setY place the view's top-left corner relative to its parent, in pixels; for example
   * setPosition(100, 50) puts it 100 px right of and 50 px below the content frame's origin.
   */
  public void setPosition(int left, int top) {
    MSDKLog.d(mSeqId, "setPosition left: " + left + " top: " + top);
    if (getActivity() != null) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (mView != null) {
            mView.setX(left);
            mView.setY(top);
            mCallback.onSetPosition(mSeqId, mViewId, 0, "");
          } else {
            MSDKLog.e(mSeqId, "no view found to set position");
            if (mCallback != null) {
              mCallback.onSetPosition(mSeqId, mViewId, 11, "no view found to set position");
            }
          }
        }
      });
    } else {
      MSDKLog.e(mSeqId, "no activity found, did you setActivity?");
      if (mCallback != null) {
        mCallback.onSetPosition(mSeqId, mViewId, -1, "no activity found, did you setActivity?");
      }
    }
  }

  /**
   * Values are pixels, or the LayoutParams constants MATCH_PARENT (-1) and WRAP_CONTENT (-2); for
   * example setSize(-1, 300) gives full width and 300 px height.
   */
  public void setSize(int width, int height) {
    MSDKLog.d(mSeqId, "setSize width: " + width + " height: " + height);
    if (getActivity() != null) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (mView != null) {
            ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            // Assigning the changed params again is what triggers a new layout with the new size.
            mView.setLayoutParams(layoutParams);
            mCallback.onSetSize(mSeqId, mViewId, 0, "");
          } else {
            MSDKLog.e(mSeqId, "no view found to set size");
            if (mCallback != null) {
              mCallback.onSetSize(mSeqId, mViewId, 11, "no view found to set size");
            }
          }
        }
      });
    } else {
      MSDKLog.e(mSeqId, "no activity found, did you setActivity?");
      if (mCallback != null) {
        mCallback.onSetSize(mSeqId, mViewId, -1, "no activity found, did you setActivity?");
      }
    }
  }

  /**
   * Only the failure path reports here; a finished load reaches onLoadUrl through the listener's
   * OnLoadComplete with the engine's code and message.
   */
  public void loadUrl(final String url) {
    MSDKLog.d(mSeqId, "show with url: " + url);
    if (getActivity() != null) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (mView != null) {
            mView.LoadUrl(url);
          } else {
            MSDKLog.e(mSeqId, "no view found to load url");
            if (mCallback != null) {
              mCallback.onLoadUrl(mSeqId, mViewId, 11, "no view found to load url");
            }
          }
        }
      });
    } else {
      MSDKLog.e(mSeqId, "no activity found, did you setActivity?");
      if (mCallback != null) {
        mCallback.onLoadUrl(mSeqId, mViewId, -1, "no activity found, did you setActivity?");
      }
    }
  }

  /**
   * Hiding uses INVISIBLE rather than GONE, so the view keeps its space in the layout.
   */
  public void setVisibility(final boolean visibility) {
    MSDKLog.d(mSeqId, "set visibility: " + visibility);
    if (getActivity() != null) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (mView != null) {
            if (visibility) {
              mView.setVisibility(View.VISIBLE);
            } else {
              mView.setVisibility(View.INVISIBLE);
            }
            mCallback.onSetVisibility(mSeqId, mViewId, 0, "");
          } else {
            MSDKLog.e(mSeqId, "no view found to set visibility");
            if (mCallback != null) {
              mCallback.onSetVisibility(mSeqId, mViewId, 11, "no view found to set visibility");
            }
          }
        }
      });
    } else {
      MSDKLog.e(mSeqId, "no activity found, did you setActivity?");
      if (mCallback != null) {
        mCallback.onSetVisibility(mSeqId, mViewId, -1, "no activity found, did you setActivity?");
      }
    }
  }

  /**
   * Runs on the calling thread without posting, so it can read the state before queued requests
   * apply. It checks only this view's own flag, not whether its ancestors are shown.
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
    if (getActivity() != null) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // A view that was created but never attached counts as nothing to remove.
          if (mView == null || mView.getParent() == null) {
            MSDKLog.e(mSeqId, "no view found to remove");
            if (mCallback != null) {
              mCallback.onViewRemoved(mSeqId, mViewId, 11, "no view found to remove");
            }
          } else {
            mContainer.removeView(mView);
          }
          // destroyView runs on both paths, so the object is cleared even when removal fails and
          // cannot be reused. No success report is sent from here; onViewRemoved with 0 comes only
          // from the listener's OnViewDestroy.
          destroyView();
        }
      });
    } else {
      MSDKLog.e(mSeqId, "no activity found, did you setActivity?");
      if (mCallback != null) {
        mCallback.onViewRemoved(mSeqId, mViewId, -1, "no activity found, did you setActivity?");
      }
    }
  }

  private void destroyView() {
    MSDKLog.d(mSeqId, "MSDKPxView destroyView");
    // Clears the shared static activity, so other instances fall back to
    // MSDKPlatform.getActivityCur() until setActivity is called again.
    mActivity = null;
    mView = null;
    mContainer = null;
    mSeqId = null;
    mCallback = null;
  }

  /**
   * Turns engine events into callback calls tagged with the ids captured when it was made,
   * independent of the outer object's later state.
   */
  class MSDKPxViewInnerListener implements IPxViewListener {
    private String mSeqId;
    private int mViewId;
    private JSMSDKPxViewCallback mObserver;

    MSDKPxViewInnerListener(String seqId, int viewId, JSMSDKPxViewCallback observer) {
      mSeqId = seqId;
      mViewId = viewId;
      mObserver = observer;
    }

    @Override
    public void OnViewLoaded(int code, String msg) {
      MSDKLog.d(mSeqId, "MSDKPxView OnViewLoaded code: " + code + " message: " + msg);
      if (mObserver != null) {
        mObserver.onViewAdded(mSeqId, mViewId, code, msg);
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
    public void OnLoadComplete(String msg, int code) {
      // The engine passes the message first and the code second; the callback receives them in
      // code-then-message order.
      MSDKLog.d(mSeqId, "MSDKPxView OnLoadComplete code: " + code + " message: " + msg);
      if (mObserver != null) {
        mObserver.onLoadUrl(mSeqId, mViewId, code, msg);
      }
    }

    @Override
    public void OnInternalError(int code, String message) {
      // Internal errors are only logged; the caller gets no callback for them.
      MSDKLog.d(mSeqId, "MSDKPxView OnInternalError: " + message + " i: " + code);
    }

    @Override
    public void OnMessage(String message) {
      MSDKLog.d(mSeqId, "MSDKPxView OnMessage: " + message);
      if (mObserver != null) {
        // Engine messages are forwarded with a fixed code of 0.
        mObserver.onViewMessage(mSeqId, mViewId, 0, message);
      }
    }

    @Override
    public Boolean OnEventConfirm(String message) {
      // Confirm and prompt requests get null back, and the handlers below do nothing for
      // transform, window and external open or close events.
      return null;
    }

    @Override
    public String OnEventPrompt(String message, String default_str) {
      return null;
    }

    @Override
    public void OnEventTransform(EPxTransformType type, int arg2, int arg3) {
    }

    @Override
    public void OnSetWindowPass(boolean ispass) {
    }

    @Override
    public void OnSetWindowPriority(int priority) {
    }

    @Override
    public void OnExternalClose() {
    }

    @Override
    public void OnExternalOpen(String url, String target, String features, boolean noopener,
                               IPxExternOpenListener callback) {
    }
  }
}
