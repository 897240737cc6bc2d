package com.pelronix.embedded;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelronix.embedded.SubView.PxSubViewCanvas;

/**
 * A page of the engine as an Android view: a frame around the canvas view that the engine draws into.
 */
public class PxView extends FrameLayout {
    private PxSubViewCanvas mSubView = null;

    public PxView(Context context) {
        super(context);
    }

    /**
     * Adds the canvas view. enableTouch: touches go to the page as touch events (else as mouse events); async: the
     * engine lays the page out off the main thread. The touch mode takes effect once the canvas is attached.
     */
    public void InitPxView(final boolean enableTouch, boolean async) {
        if (mSubView != null) {
            return;
        }
        mSubView = new PxSubViewCanvas(getContext());
        mSubView.SetSyncModule(async);
        mSubView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                mSubView.SetTouchType(enableTouch);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
        addView(mSubView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void SetPxViewListener(IPxViewListener listener) {
        if (mSubView != null) {
            mSubView.SetPxViewListener(listener);
        }
    }

    public int LoadUrl(String url) {
        return mSubView != null ? mSubView.LoadUrl(url) : -1;
    }

    public int GetPxViewId() {
        return mSubView != null ? mSubView.GetPxViewId() : 0;
    }
}
