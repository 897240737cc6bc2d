/*
 * Android view that hosts a PxCanvas for drawing and a PxSubViewCtrl that drives one native view.
 * Attaching to a window creates the canvas and controller if they are missing, runs any URL queued
 * by LoadUrl, hooks layout and touch listeners, then resumes. Visibility changes pause or resume
 * the controller, size and layout changes forward the new size, and onDraw delegates to the
 * canvas, whose update callback invalidates this view. Detaching destroys the controller unless a
 * saved state is still pending and the activity is alive. Public calls forward to the controller
 * and return -1, "" or false when it does not exist.
 */
package com.pelronix.embedded.SubView;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.pelronix.embedded.IPxViewListener;
import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.Canvas.IPxCanvasUpdateListener;
import com.pelronix.embedded.SubView.Canvas.PxCanvas;

public class PxSubViewCanvas extends View {

    /**
     * Created once and kept for the life of the view: onDestroy and Close only call FreeAll on it,
     * so a later attach builds the new controller on the same canvas.
     */
    private PxCanvas mPxCanvas = null;
    private IPxViewListener mIPxViewListener = null;
    /**
     * True between a state save and the next restore or screen-on; while it is true and the
     * activity is not destroyed, a detach leaves the controller running.
     */
    private Boolean mBeSaveStatus = false;
    private PxSubViewCtrl mPxViewCtrl = null;
    
    /**
     * True from controller creation in onCreate until onDestroy; LoadUrl and LoadData use it to
     * decide between queuing, forwarding or failing.
     */
    private Boolean	mBeViewLoaded = false;
    /**
     * URL loaded whenever a new controller is created; LoadUrl also sets it on a live controller,
     * so a destroy and re-attach reloads the last URL, and only Close clears it.
     */
    private Boolean mBePreUrl = false;
    private String mPreLoadUrl = "";
    /**
     * Read only when the controller is constructed; SetSyncModule refuses to change it once a
     * controller exists.
     */
    private boolean mBeAsync = false;

    public PxSubViewCanvas(Context context) {
        super(context);
    }

    /**
     * The width and height arguments are ignored; the controller takes its size from getWidth and
     * getHeight at attach time.
     */
    public PxSubViewCanvas(Context context, int _width, int _height) {
        super(context);
    }

    public PxSubViewCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PxSubViewCanvas(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PxSubViewCanvas(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        super.dispatchSaveInstanceState(container);
        mBeSaveStatus = true;
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        super.dispatchRestoreInstanceState(container);
        invalidate();
        mBeSaveStatus = false;
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        if (screenState == SCREEN_STATE_ON)
            mBeSaveStatus = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A detach that happens after a save but before a restore keeps the controller alive so
        // its state survives, unless the activity is destroyed and the view goes with it.
        if (mBeSaveStatus == false || (getContext() instanceof Activity && ((Activity) getContext()).isDestroyed())){
            onDestroy();
        }
    }

    @Override
    protected void onAttachedToWindow(){
        super.onAttachedToWindow();
        // onCreate must run first: onResume only reaches the controller if it already exists.
        onCreate();
        onResume();
        invalidate();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The visibility given is that of changedView, which may be an ancestor; INVISIBLE and
        // GONE both pause.
        if(visibility == View.VISIBLE){
            onResume();
        }else{
            onPause();
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        // This and onVisibilityChanged can both fire for one change, so PxResume or PxPause may be
        // called twice in a row.
        super.onVisibilityAggregated(isVisible);
        if (isVisible)
            onResume();
        else
            onPause();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        onSizeUpdate(w, h, oldw, oldh);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(mPxCanvas != null){
            mPxCanvas.OnDraw(canvas);
        }
    }

    private void onCreate(){
        // The canvas's update callback only invalidates, so native drawing reaches the screen
        // through the next onDraw.
        if (null == mPxCanvas) {
            mPxCanvas = new PxCanvas(new IPxCanvasUpdateListener() {
                public void OnNeedUpdate() {
                    invalidate();
                }
            });
        }
        
        if (null == mPxViewCtrl){
            final PxSubViewCanvas this_ptr = this;
            // The size may still be 0 before the first layout; the controller then uses 10 by 10
            // until a layout or size change sends the real size. The canvas serves as draw
            // listener, so no Surface is passed and density is fixed at 1.0.
            mPxViewCtrl = new PxSubViewCtrl(mIPxViewListener, mPxCanvas, null, this.getWidth(), this.getHeight(), 1.0f, mBeAsync);
            if (mBePreUrl) {
                // Any non-zero result is reported as -2: for example, a native failure code of 5
                // and an off-main-thread -2 both reach OnLoadComplete as -2.
                int ret = mPxViewCtrl.PxLoadUrl(mPreLoadUrl);
                if (ret != 0 && mIPxViewListener != null) {
                	mIPxViewListener.OnLoadComplete(mPreLoadUrl, -2);
                }
            }
            // Set even if native creation or the queued load failed, so later LoadUrl and LoadData
            // go to the controller and report its errors.
            mBeViewLoaded = true;
            // Every layout change re-sends the current width and height, so the native view
            // follows the final laid-out size.
            this.addOnLayoutChangeListener(new OnLayoutChangeListener(){
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int _left, int _top, int _right, int _bottom) {
                    this_ptr.onLayoutView();
                }
            });
            this.setOnTouchListener(new OnTouchListener(){
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return this_ptr.onTouch(motionEvent);
                }
            });
            if(mIPxViewListener != null){
                // Reported as success whether or not native creation or the queued load worked.
                mIPxViewListener.OnViewLoaded(0, "success");
            }
        }
    }

    private void onResume(){
        if(mPxViewCtrl != null){
            mPxViewCtrl.PxResume();
        }
    }
    
    public void onLayoutView() {
        if(mPxViewCtrl != null){
            mPxViewCtrl.PxUpdateSize(this.getWidth(), this.getHeight());
        }
	}

    private void onSizeUpdate(int w, int h, int oldw, int oldh){
        if(mPxViewCtrl != null){
            mPxViewCtrl.PxUpdateSize(w, h);
        }
    }

    private void onPause(){
        if(mPxViewCtrl != null){
            mPxViewCtrl.PxPause();
        }
    }

    /**
     * The controller reference is dropped even if PxDestroy returns an error, so the next attach
     * always creates a fresh controller.
     */
    private void onDestroy(){
        if(mPxViewCtrl != null){
            mPxViewCtrl.PxDestroy();
            mPxViewCtrl = null;
        }

        if(mPxCanvas != null){
            mPxCanvas.FreeAll();
        }
        mBeViewLoaded = false;
    }
    
    /**
     * With no controller the touch is still reported as consumed.
     */
    private boolean onTouch(MotionEvent event){
        if(mPxViewCtrl != null){
            return mPxViewCtrl.PxTouchEvent(event);
        }
        return true;
	}

    /**
     * Returns 0 when there is no controller, the same value the controller holds after a
     * successful native destroy.
     */
    public int GetPxViewId(){
        if(mPxViewCtrl != null){
            return mPxViewCtrl.GetPxViewId();
        }
        return 0;
    }

    public void SetPxViewListener(IPxViewListener  pIPxViewListener){
        mIPxViewListener = pIPxViewListener;
    }

    /**
     * Only affects the current controller; a controller created on a later attach starts in mouse
     * mode again.
     */
    public boolean SetTouchType(boolean bUseAndroidTouch){
        if(mPxViewCtrl != null){
            mPxViewCtrl.SetUseTouch(bUseAndroidTouch);
            return true;
        }
        return  false;
    }

    /**
     * Async mode is fixed when the controller is built, so this returns false once one exists.
     */
    public boolean SetSyncModule(boolean bAsync){
        if(mPxViewCtrl == null){
            mBeAsync = bAsync;
        }else{
            return false;
        }
        return  true;
    }

    /**
     * Returns 1 when the URL is queued for the next attach, -1 when the view counts as loaded but
     * has no controller, otherwise the controller's result.
     */
    public int LoadUrl(String url){
        if(mBeViewLoaded == false){
            mBePreUrl = true;
            mPreLoadUrl = url;
            PxLog.Warn("PxSubViewCanvas wait OnCreate in Layout");
            return 1;
        }
        else{
            if(mPxViewCtrl != null){
                mBePreUrl = true;
                mPreLoadUrl = url;
                return mPxViewCtrl.PxLoadUrl(url);
            }else{
                PxLog.Error("PxSubViewCanvas LoadUrl Error not init");
                return -1;
            }
        }
    }

    /**
     * Unlike LoadUrl, data given before attach is not queued; it is dropped and 1 is returned.
     */
    public int LoadData(byte[] pData, String sType){
        if(mBeViewLoaded == false){
            PxLog.Error("PxSubViewCanvas  LoadData not load");
            return 1;
        }else{
            if (null != mPxViewCtrl) {
                return mPxViewCtrl.PxLoadData(pData, sType);
            } else {
                PxLog.Error("PxSubViewCanvas LoadData Error not init");
                return -1;
            }
        }
    }
    
    /**
     * The single-argument forms target the controller's own native view id.
     */
    public int PostMessage(String sMsg){
        if(mPxViewCtrl != null){
            return mPxViewCtrl.PxPostMessage(sMsg);
        }else{
            PxLog.Error("PxSubViewCanvas PageSendMsg Error not init");
            return -1;
        }
    }

    public int PostMessage(String sMsg, int PxViewId){
        if(mPxViewCtrl != null){
            return mPxViewCtrl.PxPostMessage(sMsg, PxViewId);
        }else{
            PxLog.Error("PxSubViewCanvas PageSendMsg Error not init");
            return -1;
        }
    }

    public String SendMessage(String sMsg){
        if(mPxViewCtrl != null){
            return mPxViewCtrl.PxSendMessage(sMsg);
        }else{
            PxLog.Error("PxSubViewCanvas PageSendMsg Error not init");
            return "";
        }
    }

    public String SendMessage(String sMsg, int PxViewId){
        if(mPxViewCtrl != null){
            return mPxViewCtrl.PxSendMessage(sMsg, PxViewId);
        }else{
            PxLog.Error("PxSubViewCanvas PageSendMsg Error not init");
            return "";
        }
    }
    
    /**
     * The queued URL is cleared first, so even a failed close stops a later attach from reloading
     * it; the canvas is freed and redrawn only when the native close returns 0.
     */
    public int Close(){
    	mBePreUrl = false;
        mPreLoadUrl = "";
        int nRet;
        if(mPxViewCtrl != null){
            nRet = mPxViewCtrl.PxClose();
            if( 0 != nRet){
            	PxLog.Error("PxSubViewCanvas Close Error ret:"+nRet);
            }
            else{
            	if(mPxCanvas != null){
                    mPxCanvas.FreeAll();
                }
                this.invalidate();
            }
        }else{
        	PxLog.Error("PxSubViewCanvas Close Error not init");
        	return -1;
        }

        return nRet;
    }
}
