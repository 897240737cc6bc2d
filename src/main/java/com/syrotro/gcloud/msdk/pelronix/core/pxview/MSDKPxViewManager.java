/*
 * Keeps a registry of MSDKPxView objects keyed by integer IDs and relays their events to one
 * listener supplied by the app. createView builds a view, wires it to an inner forwarding callback
 * and returns a new ID. Every other operation takes that ID, looks the view up in the shared
 * static map and delegates to it. For an unknown ID the operation logs under the caller's key, and
 * all but isVisible report code 11 to the listener. The listener, map and counter are static, so
 * everything obtained through getInstance shares this state.
 */
package com.syrotro.gcloud.msdk.pelronix.core.pxview;

import android.app.Activity;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import java.util.HashMap;

public class MSDKPxViewManager {

    /**
     * Created lazily by getInstance; the private constructor keeps it the only instance.
     */
    private static MSDKPxViewManager pxViewManager = null;
    /**
     * Replacing this also redirects events from views created earlier, because the inner callback
     * reads the field each time an event arrives.
     */
    private static MSDKPxViewCallback mCallback = null;
    private static HashMap<Integer, MSDKPxView> mViewMap = new HashMap<Integer, MSDKPxView>();
    /**
     * Starts at 0 and only grows, so removed IDs are not handed out again; the first three
     * createView calls return 0, 1 and 2.
     */
    private static int mViewID = 0;

    private MSDKPxViewManager() {
    }

    public static MSDKPxViewManager getInstance() {
        // Locking on the class makes the null check and the creation one step, so concurrent first
        // calls get the same object.
        synchronized (MSDKPxViewManager.class) {
            if (null == pxViewManager) {
                pxViewManager = new MSDKPxViewManager();
            }
        }
        return pxViewManager;
    }

    /**
     * Passing null drops all events, since every forwarding path checks for null first.
     */
    public void setListener(MSDKPxViewCallback listener) {
        mCallback = listener;
    }

    public static void setActivity(Activity activity) {
        MSDKPxView.setActivity(activity);
    }

    public int createView(String url) {
        // Reads the counter and then increments it, so this call gets the old value.
        final int viewID = mViewID;
        mViewID++;
        MSDKPxView pxView = new MSDKPxView(url, viewID);

        pxView.setCallback(new MSDKPxViewInnerCallback());

        // The view is registered before its ID is returned, so the caller can use the ID at once.
        mViewMap.put(viewID, pxView);
        return viewID;
    }

    public void addView(String key, int viewID) {
        MSDKPxView pxView = mViewMap.get(viewID);
        if (null != pxView) {
            pxView.addView();
        } else {
            MSDKLog.d(key, "no view found to add");
            if (null != mCallback) {
                mCallback.onViewAdded(key, viewID, 11, "no view found to add");
            }
        }
    }

    public void setPosition(String key, int viewID, final int x, final int y) {
        MSDKPxView pxView = mViewMap.get(viewID);
        if (null != pxView) {
            pxView.setPosition(x, y);
        } else {
            MSDKLog.d(key, "no view found to setPosition");
            if (null != mCallback) {
                mCallback.onSetPosition(key, viewID, 11, "no view found to setPosition");
            }
        }
    }

    public void setSize(String key, int viewID, final int width, final int height) {
        MSDKPxView pxView = mViewMap.get(viewID);
        if (null != pxView) {
            pxView.setSize(width, height);
        } else {
            MSDKLog.d(key, "no view found to setSize");
            if (null != mCallback) {
                mCallback.onSetSize(key, viewID, 11, "no view found to setSize");
            }
        }
    }

    public void loadUrl(String key, int viewID, String url) {
        MSDKPxView pxView = mViewMap.get(viewID);
        if (null != pxView) {
            pxView.loadUrl(url);
        } else {
            MSDKLog.d(key, "no view found to loadUrl");
            if (null != mCallback) {
                mCallback.onLoadUrl(key, viewID, 11, "no view found to loadUrl");
            }
        }
    }

    public void setVisibility(String key, int viewID, boolean isVisible) {
        MSDKPxView pxView = mViewMap.get(viewID);
        if (null != pxView) {
            pxView.setVisibility(isVisible);
        } else {
            MSDKLog.d(key, "no view found to setVisibility");
            if (null != mCallback) {
                mCallback.onSetVisibility(key, viewID, 11, "no view found to setVisibility");
            }
        }
    }

    /**
     * Unlike the setters, an unknown ID just returns false with no listener call, so the return
     * value cannot tell a hidden view from a missing one.
     */
    public boolean isVisible(String key, int viewID) {
        MSDKPxView pxView = mViewMap.get(viewID);
        if (null != pxView) {
            return pxView.isVisible();
        } else {
            MSDKLog.d(key, "no view found to get Visibility");
            return false;
        }
    }

    public void remove(String key, int viewID) {
        MSDKPxView pxView = mViewMap.get(viewID);
        if (null != pxView) {
            pxView.remove();
            // After the entry is dropped, later calls with this ID take the not-found path.
            mViewMap.remove(viewID);
        } else {
            MSDKLog.d(key, "no view found to remove");
            if (null != mCallback) {
                mCallback.onViewRemoved(key, viewID, 11, "no view found to remove");
            }
        }
    }

    /**
     * Forwards each of the seven events unchanged to the current listener, and drops it when none
     * is set.
     */
    class MSDKPxViewInnerCallback implements MSDKPxViewCallback {
        @Override
        public void onViewAdded(String key, int viewID, int code, String message) {

            if (null != mCallback) {
                mCallback.onViewAdded(key, viewID, code, message);
            }
        }

        @Override
        public void onViewRemoved(String key, int viewID, int code, String message) {
            if (null != mCallback) {
                mCallback.onViewRemoved(key, viewID, code, message);
            }
        }

        @Override
        public void onLoadUrl(String key, int viewID, int code, String message) {
            if (null != mCallback) {
                mCallback.onLoadUrl(key, viewID, code, message);
            }
        }

        @Override
        public void onViewMessage(String key, int viewID, int code, String message) {
            if (null != mCallback) {
                mCallback.onViewMessage(key, viewID, code, message);
            }
        }

        @Override
        public void onSetPosition(String key, int viewID, int code, String message) {
            if (null != mCallback) {
                mCallback.onSetPosition(key, viewID, code, message);
            }
        }

        @Override
        public void onSetSize(String key, int viewID, int code, String message) {
            if (null != mCallback) {
                mCallback.onSetSize(key, viewID, code, message);
            }
        }

        @Override
        public void onSetVisibility(String key, int viewID, int code, String message) {
            if (null != mCallback) {
                mCallback.onSetVisibility(key, viewID, code, message);
            }
        }
    }
}
