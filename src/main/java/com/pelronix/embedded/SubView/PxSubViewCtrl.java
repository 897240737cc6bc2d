/*
 * Wraps one native view id obtained from PxEmbedNative.ViewCreate in the constructor. Each method
 * first requires the main thread and then a positive id before making the matching native call, so
 * a failed create or a successful PxDestroy turns later calls into logged errors returning -1,
 * false or "". Touch input is turned into the ETouch codes either as multi-pointer touch events or
 * as single-pointer mouse events, selected by SetUseTouch. Loads and posts return -2 off the main
 * thread, so that case can be told apart from a missing view (-1).
 */
package com.pelronix.embedded.SubView;

import android.view.MotionEvent;
import android.view.Surface;

import com.pelronix.embedded.IPxViewListener;
import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.PxLog;

public class PxSubViewCtrl {
	/**
	 * Positive only while a native view exists; a non-positive ViewCreate result is stored as is,
	 * and every later check then treats the controller as not initialised.
	 */
	private int mPxNativeViewId = 0;
	private boolean mBePause = false;
	/**
	 * The default false sends input through the mouse path.
	 */
	private boolean mBeUseTouch = false;
	
    /**
     * Action codes passed to the native touch and mouse calls.
     */
    public static final int ETouchBegin      =  0;
    public static final int ETouchMoved		= 1;
    public static final int ETouchStationary = 2;
    public static final int ETouchEnded      = 3; 
    public static final int ETouchCancel     = 4; 

	public int GetPxViewId(){
		return mPxNativeViewId;
	}
	
	public PxSubViewCtrl( final IPxViewListener pIPxViewListener,
                          final IPxViewDrawListener pIPxViewDrawListener,
                          Surface CanvasSurface,
						  int Width, int Height, float PixelDensity, boolean bAsync){
		// A view not yet laid out reports 0 by 0, which becomes 10 by 10 here until PxUpdateSize
		// sends the real size.
		if(Width <= 0){
			Width = 10;
		}
		if(Height <= 0){
			Height = 10;
		}
        mPxNativeViewId = PxEmbedNative.ViewCreate(pIPxViewListener, pIPxViewDrawListener, CanvasSurface, Width, Height, PixelDensity, bAsync);
        if( mPxNativeViewId <= 0){
        	PxLog.Error("PxSubViewCtrl PxEmbedNative ViewCreate error mPxNativeViewId:"+mPxNativeViewId);
        }
        else{
        	PxLog.Debug("PxSubViewCtrl PxUpdateSize ViewCreate:"+mPxNativeViewId+" surface:"+
        			CanvasSurface+" Width:"+Width+" Height:" +Height+" scale:"+ PixelDensity+" bAsync:"+bAsync);
        }
	}
	
	public int PxLoadUrl(String Url){
		if( false == PxEmbedNative.IsInMainThread()){
			PxLog.Error("PxSubViewCtrl PxLoadUrl must cal InMainThread");
			return -2;			
		}
		
		int nRet = 0;
        // A non-zero native result is logged and passed through unchanged.
        if(mPxNativeViewId > 0){
        	nRet = PxEmbedNative.ViewLoadUrl(mPxNativeViewId, Url);
        	if( 0 != nRet){
        		PxLog.Error("PxSubViewCtrl PxLoadUrl Error ret:"+nRet);
			}
        }else{
            PxLog.Error("PxSubViewCtrl PxLoadUrl Error not init");
			return -1;
        }
		
		return nRet;
	}

	public int PxLoadData(byte[] ptrData, String strType){
		if( false == PxEmbedNative.IsInMainThread()){
			PxLog.Error("PxSubViewCtrl PxLoadData must cal InMainThread");
			return -2;
		}

        int nRet = 0;
        if(mPxNativeViewId > 0){
            nRet = PxEmbedNative.ViewLoadData(mPxNativeViewId, ptrData, strType);
            if( 0 != nRet){
                PxLog.Error("PxSubViewCtrl PxLoadData Error ret:"+nRet);
            }
        }else{
            PxLog.Error("PxSubViewCtrl PxLoadData Error not init");
            return -1;
        }

        return nRet;
    }

	public void SetUseTouch(boolean bUseTouch){
		mBeUseTouch = bUseTouch;
	}

	public  boolean PxTouchEvent(MotionEvent Event) {
		try{
			if( false == PxEmbedNative.IsInMainThread()){
				PxLog.Error("PxSubViewCtrl PxTouchEvent must cal InMainThread");
				return false;			
			}

			if(mBeUseTouch == true){
				// The action index names the pointer this event is about; for ACTION_MOVE it is 0,
				// so only the first pointer's position is sent. That index, not the pointer id,
				// goes to native, and coordinates are truncated to int.
				int NowPointer = Event.getActionIndex();
				int PointerID = Event.getPointerId(NowPointer);
				int PointerX = (int) Event.getX(Event.findPointerIndex(PointerID));
				int PointerY = (int) Event.getY(Event.findPointerIndex(PointerID));
				int nAction = ETouchBegin;
				int nEventAction = Event.getActionMasked();
				switch (nEventAction) {
					case MotionEvent.ACTION_DOWN: nAction = ETouchBegin;break;
					case MotionEvent.ACTION_UP: nAction = ETouchEnded;break;
					case MotionEvent.ACTION_POINTER_UP: nAction = ETouchEnded;break;
					case MotionEvent.ACTION_MOVE: nAction = ETouchMoved;break;
					case MotionEvent.ACTION_CANCEL: nAction = ETouchCancel;break;
					// Any other action value, including a further pointer going down, is sent as
					// ETouchBegin.
					default: nAction = ETouchBegin; break;
				}
				if(mPxNativeViewId > 0){
					return PxEmbedNative.ViewTouchEvent(mPxNativeViewId, nAction, NowPointer, PointerX, PointerY);
				}else{
					PxLog.Error("PxSubViewCtrl PxTouchEvent error mPxNativeViewId:"+mPxNativeViewId);
					return false;
				}
			}
			else{
				// Mouse mode uses only the first pointer, with the action codes of touch mode: down
				// and move as begin and moved, up and everything else as ended.
				int PointerID = Event.getPointerId(0);
				int PointerX = (int) Event.getX(Event.findPointerIndex(PointerID));
				int PointerY = (int) Event.getY(Event.findPointerIndex(PointerID));
				// getAction is not masked here, so pointer-down and pointer-up events for extra
				// fingers carry index bits, miss every case, and are sent as ETouchEnded.
				int nEventAction = Event.getAction();
				int nAction = ETouchBegin;
				switch (nEventAction) {
					case MotionEvent.ACTION_DOWN:
						nAction = ETouchBegin;
						break;
					case MotionEvent.ACTION_UP:
						nAction = ETouchEnded;
						break;
					case MotionEvent.ACTION_MOVE:
						nAction = ETouchMoved;
						break;
					default:
						nAction = ETouchEnded;
						break;
				}
				if (mPxNativeViewId > 0){
					// The last three arguments are always 0, 0 and false on this path.
					return PxEmbedNative.ViewMouseEvent(mPxNativeViewId, nAction, PointerX, PointerY, 0, 0, false);
				} else {
					PxLog.Error("PxSubViewCtrl PxTouchEvent error mPxNativeViewId:"+mPxNativeViewId);
					return false;
				}
			}
		}catch(IllegalArgumentException iae){
			iae.printStackTrace();
			return false;
		}

	}
	
	/**
	 * PxViewId names the target of the message, while the call is made through this controller's
	 * view; an empty string comes back on any failure and cannot be told apart from an empty
	 * reply.
	 */
	public String PxSendMessage(String Msg , int PxViewId ){
		if( false == PxEmbedNative.IsInMainThread()){
			PxLog.Error("PxSubViewCtrl PxSendMessage must cal InMainThread");
			return "";
		}

        if(mPxNativeViewId > 0){
            return PxEmbedNative.ViewSendMessage(mPxNativeViewId, Msg, PxViewId);
        }else{
            PxLog.Error("PxSubViewCtrl PxSendMessage Error not init");
            return "";
        }
	}

	public String PxSendMessage(String Msg){
        return PxSendMessage(Msg,mPxNativeViewId);
	}
	
	public int PxPostMessage(String Msg, int PxViewId){
		if( false == PxEmbedNative.IsInMainThread()){
			PxLog.Error("PxSubViewCtrl PxPostMessage must cal InMainThread");
			return -2;
		}

        if(mPxNativeViewId > 0){
        	int nRet = PxEmbedNative.ViewPostMessage(mPxNativeViewId, Msg, PxViewId);
        	if( 0 != nRet){
        		PxLog.Error("PxSubViewCtrl PxPostMessage Error ret:"+nRet);
			}
            return nRet;
        }else{
            PxLog.Error("PxSubViewCtrl PxPostMessage Error not init");
            return -1;
        }
	}
	
	public int PxPostMessage(String Msg){
        return PxPostMessage(Msg , mPxNativeViewId );
	}


	/**
	 * Returns nothing, so thread and id failures are only logged.
	 */
	public void PxUpdateSize(int Width, int Height){
		if( false == PxEmbedNative.IsInMainThread()){
			PxLog.Error("PxSubViewCtrl PxUpdateSize must cal InMainThread");
			return ;
		}

		PxLog.Debug("PxSubViewCtrl PxUpdateSize mPxNativeViewId:"+mPxNativeViewId+" Width:"+Width+" Height:" +Height);
		if(mPxNativeViewId > 0){
			PxEmbedNative.ViewUpdateSize(mPxNativeViewId, Width, Height);
		}else{
			PxLog.Error("PxSubViewCtrl PxUpdateSize error mPxNativeViewId:"+mPxNativeViewId);
		}
	}

	public void PxUpdateProjectionMatrix(int nX , int nY , int nPoint ){
		if( false == PxEmbedNative.IsInMainThread()){
			PxLog.Error("PxSubViewCtrl PxUpdateSize must cal InMainThread");
		}
	}

	/**
	 * An unset id is skipped silently here and in PxPause, unlike the other calls, which log it.
	 */
	public void PxResume(){
		if( false == PxEmbedNative.IsInMainThread()){
			PxLog.Error("PxSubViewCtrl PxTouchEvent must cal InMainThread");
			return ;			
		}

        if(mPxNativeViewId > 0){
            PxEmbedNative.ViewResume(mPxNativeViewId);
        }
	}
    
    public void PxPause(){
		if( false == PxEmbedNative.IsInMainThread()){
			PxLog.Error("PxSubViewCtrl PxTouchEvent must cal InMainThread");
			return;			
		}

        if(mPxNativeViewId > 0){
            PxEmbedNative.ViewPause(mPxNativeViewId);
        }
    }
    
    /**
     * Unlike PxDestroy, the id is kept after closing.
     */
    public int PxClose(){
		if( false == PxEmbedNative.IsInMainThread()){
			PxLog.Error("PxSubViewCtrl PxClose must cal InMainThread");
			return -1;
		}

        if(mPxNativeViewId > 0){
            return PxEmbedNative.ViewClose(mPxNativeViewId);
        }else{
            PxLog.Error("PxSubViewCtrl PxClose error mPxNativeViewId:"+mPxNativeViewId);
            return -1;
        }
    }
	
	/**
	 * The id is reset only when the native destroy returns 0; on another result it stays set, so
	 * later calls still reach that native view.
	 */
	public int PxDestroy(){
		if( false == PxEmbedNative.IsInMainThread()){
			PxLog.Error("PxSubViewCtrl PxDestroy must cal InMainThread");
			return -1;			
		}
		
		if(mPxNativeViewId > 0){
			int nRet = PxEmbedNative.ViewDestroy(mPxNativeViewId);
			if( 0 == nRet){
				mPxNativeViewId = 0;
			}
			return nRet;
		}else{
			PxLog.Error("PxSubViewCtrl PxDestroy error mPxNativeViewId:"+mPxNativeViewId);
			return -1;
		}
	}
}
