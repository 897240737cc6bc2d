/*
 * Bridges Java code and a native library through static methods only, loading that library when
 * the class is first initialized. Calls into native code go through thin wrappers, and the create
 * and destroy wrappers also keep two registries: one maps view ids to a PxNativeViewProxy, the
 * other maps VM ids to an IPxVmListener. The CallJava methods take those ids, find the bound
 * listener and invoke it, and most view callbacks first move onto the Android main thread with a
 * Handler. Results that finish later are handed back through the native methods nativeFileLoaded,
 * nativeViewExternOpened, nativeVmExternOpened and nativeFontRegister. A global listener stored by
 * Startup serves file loading and log forwarding, and a Shutdown that returns 0 wipes both
 * registries and that listener.
 */
package com.pelronix.embedded.Native;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.pelronix.embedded.EPxKeyBoardType;
import com.pelronix.embedded.EPxLogGroupType;
import com.pelronix.embedded.EPxLogLevelType;
import com.pelronix.embedded.EPxTransformType;
import com.pelronix.embedded.IPxExternOpenListener;
import com.pelronix.embedded.IPxViewListener;
import com.pelronix.embedded.IPxVmListener;
import com.pelronix.embedded.PxEmbedMgr;
import com.pelronix.embedded.PxInputSystem;
import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.Canvas.PxCanvasFont.PxBitmapGlyphInfo;
import com.pelronix.embedded.SubView.Canvas.PxCanvasFont.PxFontBitmapMgr;
import com.pelronix.embedded.SubView.Canvas.PxCanvasMgr;
import com.pelronix.embedded.SubView.EPxDrawCapabilitySupportType;
import com.pelronix.embedded.SubView.EPxFontInfo;
import com.pelronix.embedded.SubView.EPxFontStyle;
import com.pelronix.embedded.SubView.EPxPixelFormat;
import com.pelronix.embedded.SubView.IPxRegisterFontListener;
import com.pelronix.embedded.SubView.IPxViewDrawListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PxEmbedNative {
    /**
     * Used both for System.loadLibrary and in the failure message, so the name given here must
     * match the shared library file without its "lib" prefix and ".so" suffix.
     */
    static String libName = "PxEmbedded";

    static {

        // A load failure is logged and swallowed, so the class still initializes; any native
        // method called afterwards throws UnsatisfiedLinkError at that call instead.
        try{
            System.loadLibrary(libName);
        }catch (UnsatisfiedLinkError e){
            PxLog.Error(e.toString());
            PxLog.Error(libName + "PxEmbedNative library not loaded and required!  ");
        }
    }

    public static native void nativeThreadInit();
    public static native void nativeThreadUnInit();

    public static native void nativeEnableJniLog(boolean bEnable);
    public static native void nativeEnableJniLogToJava(boolean bEnable);

    public static native void nativeSwitchJniLogGroup(int nGroupType, boolean bEnable);
    public static native void nativeSwitchJniLogType(int nLogType, boolean bEnable);

    /**
     * Unit of work handed to CallInMainThread or CallInMainThreadDelay, which run CallInMainUI on
     * the main looper.
     */
    public interface PxMainCall {
        abstract void CallInMainUI();
    }

    /**
     * Set by Startup and reset to null by ClearAll; file-load and log forwarding check it for null
     * each time and return false or drop the message when it is unset.
     */
    private static IPxNativeEmbedListener gINativeEmbedListener = null;

    /**
     * This map is a synchronized map rather than guarded by an explicit lock like gMapVmBind. It
     * also backs the view callbacks that arrive from non-main threads before they are posted.
     */
    private static Map<Integer, PxNativeViewProxy> gMapViewBind = Collections.synchronizedMap(new HashMap<Integer, PxNativeViewProxy>());
    /**
     * A plain HashMap, so every read and write in this class goes through gLockForVm; the view map
     * relies on its synchronized wrapper instead.
     */
    private static Map<Integer, IPxVmListener> gMapVmBind = new HashMap<Integer, IPxVmListener>();
    private static Lock gLockForVm = new ReentrantLock();
    /**
     * Counter behind GetFreeId; ClearAll resets it to 0, so fresh ids start again at 1.
     */
    private static int gIntBaseId = 0;
    /**
     * Ids returned by FreeId wait here and are reused oldest first before the counter is advanced.
     */
    private static List<Integer> gListCacheId = new ArrayList<Integer>();

    /**
     * The first binding for an id wins: a duplicate is logged and the existing proxy is kept. The
     * return value is the map size after the attempt, not whether this proxy was stored.
     */
    private static int BindViewListener(int nViewId, PxNativeViewProxy pxNativeViewProxy){
        if(gMapViewBind.containsKey(nViewId)){
            PxLog.Error("BindViewListener error gMapViewBind.containsKey nViewId:" + nViewId);
        }else {
            gMapViewBind.put(nViewId, pxNativeViewProxy);
        }

        return gMapViewBind.size();
    }

    /**
     * Same first-wins rule as BindViewListener, but the check and the put happen under gLockForVm,
     * so two threads cannot both insert the same id.
     */
    private static int BindVmListener(int nVmId, IPxVmListener vmListener){
        gLockForVm.lock();
        try {
            if (gMapVmBind.containsKey(nVmId)) {
                PxLog.Error("BindVmListener error gMapVmBind.containsKey nVmId:" + nVmId);
            } else {
                gMapVmBind.put(nVmId, vmListener);
            }
            return gMapVmBind.size();
        }finally {
            gLockForVm.unlock();
        }
    }

    /**
     * Returns null for an id that was never bound, was removed by ViewDestroy or was wiped by
     * Shutdown; every caller checks for null before use.
     */
    public static PxNativeViewProxy FindViewListenerById(int nViewId){
        return gMapViewBind.get(nViewId);
    }

    /**
     * True only when a proxy was actually bound to the id.
     */
    private static boolean RemoveViewListenerById(int nViewId){
        return gMapViewBind.remove(nViewId) != null;
    }

    /**
     * Lets CallJavaVmOnDestroy tell an unknown id apart from one that is bound.
     */
    public static boolean ContainsVmListenerById(int nVmId){
        gLockForVm.lock();
        try {
            return gMapVmBind.containsKey(nVmId);
        }finally {
            gLockForVm.unlock();
        }
    }

    /**
     * The lock is released before the caller invokes the returned listener, so VM callbacks run
     * without holding gLockForVm.
     */
    public static IPxVmListener FindVmListenerById(int nVmId){
        gLockForVm.lock();
        try {
            return gMapVmBind.get(nVmId);
        }finally {
            gLockForVm.unlock();
        }
    }

    /**
     * True only when a listener was bound to the id; called by ScriptVMDestroy after the native
     * destroy returns 0.
     */
    private static boolean RemoveVmListenerById(int nVmId){
        gLockForVm.lock();
        try {
            return gMapVmBind.remove(nVmId) != null;
        }finally {
            gLockForVm.unlock();
        }
    }

    /**
     * Takes the head of the recycled list if there is one, otherwise increments the counter first.
     * Starting from an empty list and a counter of 0, calls return 1 and then 2; after FreeId(1)
     * the next call returns 1 again.
     */
    private static int GetFreeId(){
        if(gListCacheId.size() > 0){
            return gListCacheId.remove(0);
        }
        else{
            return ++gIntBaseId;
        }
    }

    /**
     * No duplicate check is made: freeing the same id twice queues it twice, and GetFreeId will
     * then hand it out twice.
     */
    private static void FreeId(int Id){
        gListCacheId.add(new Integer(Id));
    }

    /**
     * Run only by Shutdown after the native side reports 0. The VM map is cleared under its lock,
     * and the view map through its synchronized wrapper. The listener is nulled, so any log or
     * file-load callback that arrives later is dropped or returns false.
     */
    private static  void  ClearAll(){
        gMapViewBind.clear();
        gLockForVm.lock();
        gMapVmBind.clear();
        gLockForVm.unlock();
        gListCacheId.clear();
        gIntBaseId = 0;
        gINativeEmbedListener = null;
    }

    /**
     * Compares the main looper's thread with the current thread; callbacks use this to decide
     * whether to act inline or post.
     */
    public static boolean IsInMainThread(){
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            return true;
        }else{
            return false;
        }
    }

    /**
     * Always posts, even when already on the main thread, so the call runs on a later pass of the
     * main looper and not before this method returns. A null pxMainCall is accepted and becomes a
     * no-op. The result is true whatever Handler.post reports.
     */
    public static boolean CallInMainThread(final PxMainCall pxMainCall){
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
                   @Override
                   public void run() {
                       if(pxMainCall != null) {
                           pxMainCall.CallInMainUI();
                       }
                   }
        });

        return true;
    }

    /**
     * Same as CallInMainThread but with postDelayed; the view close and destroy callbacks use a 1
     * ms delay to push their work past the current main-thread call.
     */
    private static boolean CallInMainThreadDelay(final PxMainCall pxMainCall, int delayMillis){
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(pxMainCall != null) {
                    pxMainCall.CallInMainUI();
                }
            }
        }, delayMillis);

        return true;
    }

    public static void CallJavaMgrExecuteUiRunnables(){
        PxEmbedMgr.executeUiRunnables();
    }

    /**
     * Hands the request to the global listener together with a completion callback. The callback
     * forwards the delivered bytes to nativeFileLoaded and returns 0. The boolean is the
     * listener's own answer, or false when Startup has not stored a listener.
     */
    public static boolean CallJavaMgrStartLoadFile(final int nLoadId, final String strFileName, final int nLoadFlag) throws IOException {
        if(gINativeEmbedListener != null){
            return gINativeEmbedListener.StartLoadFile(nLoadId, strFileName, nLoadFlag, new IPxNativeFileLoadListener() {
                @Override
                public int OnLoadedCall(int nLoadId, String strFileName, int nLoadFlag, byte[] sData) {
                    nativeFileLoaded(nLoadId, strFileName, nLoadFlag, sData);
                    return 0;
                }
            });
        }
        return false;
    }

    /**
     * Returns false when no global listener is set; otherwise whatever the listener reports for
     * the cancel request.
     */
    public static boolean CallJavaMgrStopLoadFile(int nLoadId, String strFileName, int nLoadFlag){
        if(gINativeEmbedListener != null){
            return gINativeEmbedListener.StopLoadFile(nLoadId, strFileName, nLoadFlag);
        }
        return false;
    }

    /**
     * Maps the native integers onto enums. Group 0/1/2 becomes Core/Script/Jni and level 0/1/2/3
     * becomes Log/Warn/Error/Debug; any other value keeps the Core or Log default, so group 7 with
     * level 3 becomes Core with Debug. On the main thread the result is the listener's own, or
     * true when no listener is set. From other threads the call is posted, true is returned at
     * once, and the listener's result is discarded.
     */
    public static boolean CallJavaMgrLog(final int nLogGroup, final int nLogLevel, final String strLog){
        if(IsInMainThread()) {
            if (gINativeEmbedListener != null) {
                EPxLogGroupType eGroup = EPxLogGroupType.EPxLogGroupCore;
                switch (nLogGroup) {
                    case 0:
                        eGroup = EPxLogGroupType.EPxLogGroupCore;
                        break;
                    case 1:
                        eGroup = EPxLogGroupType.EPxLogGroupScript;
                        break;
                    case 2:
                        eGroup = EPxLogGroupType.EPxLogGroupJni;
                        break;
                }
                EPxLogLevelType eLevel = EPxLogLevelType.EPxLogLevelLog;
                switch (nLogLevel) {
                    case 0:
                        eLevel = EPxLogLevelType.EPxLogLevelLog;
                        break;
                    case 1:
                        eLevel = EPxLogLevelType.EPxLogLevelWarn;
                        break;
                    case 2:
                        eLevel = EPxLogLevelType.EPxLogLevelError;
                        break;
                    case 3:
                        eLevel = EPxLogLevelType.EPxLogLevelDebug;
                        break;
                }

                return gINativeEmbedListener.OnJniLog(eGroup, eLevel, strLog);
            }
        }else{
            // The global listener is read when the posted code runs, not when it is posted, so a
            // Shutdown in between drops the message.
            CallInMainThread(new PxMainCall() {
                @Override
                public void CallInMainUI() {
                    if (gINativeEmbedListener != null) {
                        EPxLogGroupType eGroup = EPxLogGroupType.EPxLogGroupCore;
                        switch (nLogGroup) {
                            case 0:
                                eGroup = EPxLogGroupType.EPxLogGroupCore;
                                break;
                            case 1:
                                eGroup = EPxLogGroupType.EPxLogGroupScript;
                                break;
                            case 2:
                                eGroup = EPxLogGroupType.EPxLogGroupJni;
                                break;
                        }
                        EPxLogLevelType eLevel = EPxLogLevelType.EPxLogLevelLog;
                        switch (nLogLevel) {
                            case 0:
                                eLevel = EPxLogLevelType.EPxLogLevelLog;
                                break;
                            case 1:
                                eLevel = EPxLogLevelType.EPxLogLevelWarn;
                                break;
                            case 2:
                                eLevel = EPxLogLevelType.EPxLogLevelError;
                                break;
                            case 3:
                                eLevel = EPxLogLevelType.EPxLogLevelDebug;
                                break;
                        }

                        gINativeEmbedListener.OnJniLog(eGroup, eLevel, strLog);
                    }
                }
            });
        }

        return true;
    }

    // Each block starts with the magic bytes 0x56 0x34 0x12 0xFE
    private static boolean CheckViewData(final byte[] drawCmdData, int nOffset){
        // The caller has already confirmed that 12 bytes remain from nOffset, so these four reads
        // stay inside the valid length. A mismatch is logged with the bytes as signed decimals and
        // stops the parse loop.
        if(drawCmdData[nOffset] != 0x56 || drawCmdData[nOffset+1] != 0x34 || drawCmdData[nOffset+2] != 0x12 || drawCmdData[nOffset+3] != (byte)0xFE){
            PxLog.Debug("CheckViewData data error:" + drawCmdData[nOffset] + " " + drawCmdData[nOffset+1] + " " + drawCmdData[nOffset+2] + " " + drawCmdData[nOffset+3]);
            return false;
        }

        return true;
    }

    // Block layout: 4-byte magic, little-endian view id, little-endian payload length, then the payload
    private static void ViewPaintDataInSafe(final byte[] drawCmdData, int nValidDataLen){
        // Walks the buffer one block at a time. Example: with nValidDataLen 40 and a first block
        // holding 16 payload bytes, the first block covers bytes 0 to 27 and the next header
        // starts at 28; 12 bytes remain, so that header is read, and a payload length of 0 moves
        // the offset to 40 and ends the loop. Parsing stops at the first bad magic or when fewer
        // than 12 bytes remain, and any trailing bytes are ignored.
        int nOffset = 0;
        while(nValidDataLen-nOffset >= 12 && CheckViewData(drawCmdData, nOffset)){
            // Both header fields are read with byte2int, least significant byte first, so header
            // bytes 05 00 00 00 give the value 5.
            int nViewId = byte2int(drawCmdData[nOffset + 4], drawCmdData[nOffset + 5], drawCmdData[nOffset + 6], drawCmdData[nOffset + 7]);
            int nViewDataLen = byte2int(drawCmdData[nOffset + 8], drawCmdData[nOffset + 9], drawCmdData[nOffset + 10], drawCmdData[nOffset + 11]);
            PxNativeViewProxy pxNativeView = PxEmbedNative.FindViewListenerById(nViewId);
            if(pxNativeView != null && pxNativeView.getDrawListener() != null){
                // The draw listener receives the whole shared array, with the payload's start
                // offset and its length rather than a copy, so it must not read past
                // nOffset+12+nViewDataLen.
                pxNativeView.getDrawListener().UpdateDrawData(drawCmdData, nOffset+12, nViewDataLen);
            }else{
                PxLog.Error("ViewPaintDataInSafe error not find nViewId:" + nViewId + " nViewDataLen:" + nViewDataLen);
            }

            // The offset advances even when the view id is unknown, so one unbound view does not
            // stop the blocks that follow it from being delivered.
            nOffset += 12 + nViewDataLen;
        }
    }

    /**
     * From other threads the same array reference is posted, so the parse reads whatever the array
     * holds when the main looper runs it. The caller must not refill the buffer before then.
     */
    public static void CallJavaMgrViewPaintData(final byte[] drawCmdData, final int nValidDataLen){
        if(IsInMainThread()) {
            ViewPaintDataInSafe(drawCmdData, nValidDataLen);
        }else{
            PxLog.Debug("CallJavaMgrViewPaintData not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public void CallInMainUI() {
                    ViewPaintDataInSafe(drawCmdData, nValidDataLen);
                }
            });
        }
    }

    /**
     * The proxy is looked up on the calling thread before any posting, so a posted call still
     * reaches a view that is removed from the map in the meantime. When the listener reports the
     * result, nOpenIndex, the result id and the result code go back through
     * nativeViewExternOpened. bSuccess is not forwarded. A proxy without a view listener is
     * skipped silently.
     */
    public static void CallJavaViewOnExternalOpen(final int nViewId, final int nOpenIndex, final String strUrl, final String strName, final String strFeatures, final boolean bReplace){
        final PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
        if(IsInMainThread()) {
            if(pxNativeView != null){
                if(pxNativeView.getViewListener() != null){
                    pxNativeView.getViewListener().OnExternalOpen(strUrl, strName, strFeatures, bReplace, new IPxExternOpenListener() {
                        @Override
                        public void OnOpened( int nResultId, int nResultCode, boolean bSuccess){
                            nativeViewExternOpened(nOpenIndex, nResultId, nResultCode);
                        }
                    });
                }
            }else{
                PxLog.Error("CallJavaViewOnExternalOpen ViewId:" + nViewId + " not found");
            }
        }else{
            PxLog.Debug("CallJavaViewOnExternalOpen not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public void CallInMainUI() {
                    if(pxNativeView != null){
                        if(pxNativeView.getViewListener() != null){
                            pxNativeView.getViewListener().OnExternalOpen(strUrl, strName, strFeatures, bReplace, new IPxExternOpenListener() {
                                @Override
                                public void OnOpened( int nResultId, int nResultCode, boolean bSuccess){
                                    nativeViewExternOpened(nOpenIndex, nResultId, nResultCode);
                                }
                            });
                        }
                    }else{
                        PxLog.Error("CallJavaViewOnExternalOpen ViewId:" + nViewId + " not found");
                    }
                }
            });
        }
    }

    /**
     * Even on the main thread the close event is deferred by 1 ms instead of being called inline,
     * so the listener runs after the current call has returned. From other threads it is posted
     * without delay. Either way the proxy is the one captured at entry.
     */
    public static void CallJavaViewOnExternalClose(final int nViewId) {
        final PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
        if(IsInMainThread()) {
            CallInMainThreadDelay(new PxMainCall() {
                @Override
                public void CallInMainUI() {
                    if (pxNativeView != null) {
                        if (pxNativeView.getViewListener() != null) {
                            pxNativeView.getViewListener().OnExternalClose();
                        }
                    } else {
                        PxLog.Error("CallJavaViewOnExternalClose ViewId:" + nViewId + " not found");
                    }
                }
            }, 1);
        }else{
            PxLog.Debug("CallJavaViewOnExternalClose not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public void CallInMainUI() {
                    if(pxNativeView != null){
                        if(pxNativeView.getViewListener() != null){
                            pxNativeView.getViewListener().OnExternalClose();
                        }
                    }else{
                        PxLog.Error("CallJavaViewOnExternalClose ViewId:" + nViewId + " not found");
                    }
                }
            });
        }
    }

    /**
     * Delivers a load result to the view listener, inline on the main thread and posted otherwise.
     * An unknown view is logged, and a proxy without a view listener is skipped silently.
     */
    public static void CallJavaViewOnLoadComplete(final int nViewId, final String strUrl, final int nErrorCode){
        final PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
        if(IsInMainThread()) {
            if(pxNativeView != null){
                if(pxNativeView.getViewListener() != null){
                    pxNativeView.getViewListener().OnLoadComplete(strUrl, nErrorCode);
                }
            }else{
                PxLog.Error("CallJavaViewOnLoadComplete ViewId:" + nViewId + " not found");
            }
        }else{
            PxLog.Debug("CallJavaViewOnLoadComplete not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public void CallInMainUI() {
                    if(pxNativeView != null){
                        if(pxNativeView.getViewListener() != null){
                            pxNativeView.getViewListener().OnLoadComplete(strUrl, nErrorCode);
                        }
                    }else{
                        PxLog.Error("CallJavaViewOnLoadComplete ViewId:" + nViewId + " not found");
                    }
                }
            });
        }
    }

    /**
     * The listener takes the error code first and the message second, the reverse of this method's
     * parameter order.
     */
    public static void CallJavaViewOnInternalError(final int nViewId, final String msg, final int error){
        final PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
        if(IsInMainThread()) {
            if(pxNativeView != null){
                if(pxNativeView.getViewListener() != null){
                    pxNativeView.getViewListener().OnInternalError(error, msg);
                }
            }else{
                PxLog.Error("CallJavaViewOnInternalError ViewId:" + nViewId + " not found");
            }
        }else{
            PxLog.Debug("CallJavaViewOnInternalError not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public void CallInMainUI() {
                    if(pxNativeView != null){
                        if(pxNativeView.getViewListener() != null){
                            pxNativeView.getViewListener().OnInternalError(error, msg);
                        }
                    }else{
                        PxLog.Error("CallJavaViewOnInternalError ViewId:" + nViewId + " not found");
                    }
                }
            });
        }
    }

    /**
     * Same dispatch as the other view events: inline on the main thread, posted otherwise, with
     * the proxy captured at entry.
     */
    public static void CallJavaViewOnMessage(final int nViewId, final String strMessage){
        final PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
        if(IsInMainThread()) {
            if(pxNativeView != null){
                if(pxNativeView.getViewListener() != null){
                    pxNativeView.getViewListener().OnMessage(strMessage);
                }
            }else{
                PxLog.Error("CallJavaViewOnMessage ViewId:" + nViewId + " not found");
            }
        }else{
            PxLog.Debug("CallJavaViewOnMessage not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public void CallInMainUI() {
                    if(pxNativeView != null){
                        if(pxNativeView.getViewListener() != null){
                            pxNativeView.getViewListener().OnMessage(strMessage);
                        }
                    }else{
                        PxLog.Error("CallJavaViewOnMessage ViewId:" + nViewId + " not found");
                    }
                }
            });
        }
    }

    /**
     * Deferred like CallJavaViewOnExternalClose. Because the proxy is captured here, OnViewDestroy
     * still reaches it even when ViewDestroy has already removed the id from the map before the
     * delayed call runs.
     */
    public static void CallJavaViewOnDestroy(final int nViewId){
        final PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
        if(IsInMainThread()) {
            CallInMainThreadDelay(new PxMainCall() {
                @Override
                public void CallInMainUI() {
                    if (pxNativeView != null) {
                        if (pxNativeView.getViewListener() != null) {
                            pxNativeView.getViewListener().OnViewDestroy();
                        }
                    } else {
                        PxLog.Error("CallJavaViewOnDestroy ViewId:" + nViewId + " not found");
                    }
                }
            }, 1);
        }else{
            PxLog.Debug("CallJavaViewOnDestroy not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public void CallInMainUI() {
                    if(pxNativeView != null){
                        if(pxNativeView.getViewListener() != null){
                            pxNativeView.getViewListener().OnViewDestroy();
                        }
                    }else{
                        PxLog.Error("CallJavaViewOnDestroy ViewId:" + nViewId + " not found");
                    }
                }
            });
        }
    }

    /**
     * Synchronous, so it works only on the main thread. From any other thread it returns false
     * without asking the listener or posting anything. The listener's answer counts as true only
     * when it equals Boolean.TRUE.
     */
    public static boolean CallJavaViewOnConfirm(int nViewId, final String strMessage){
        if(IsInMainThread()) {
            PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
            if(pxNativeView != null){
                if (pxNativeView.getViewListener() != null) {
                    return Boolean.TRUE.equals(pxNativeView.getViewListener().OnEventConfirm(strMessage));
                }
            }else{
                PxLog.Error("CallJavaViewOnConfirm ViewId:" + nViewId + " not found");
            }
        }else{
            PxLog.Debug("CallJavaViewOnConfirm not in main thread");
        }

        return false;
    }

    /**
     * Main thread only, like the confirm callback. A null answer, an unknown view, a missing
     * listener or a call from another thread all give an empty string.
     */
    public static String CallJavaViewOnPrompt(int nViewId, final String strMessage, final String defaultValue){
        if(IsInMainThread()) {
            PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
            if(pxNativeView != null){
                if (pxNativeView.getViewListener() != null) {
                    String strResult = pxNativeView.getViewListener().OnEventPrompt(strMessage, defaultValue);
                    return strResult != null ? strResult : "";
                }
            }else{
                PxLog.Error("CallJavaViewOnPrompt ViewId:" + nViewId + " not found");
            }
        }else{
            PxLog.Debug("CallJavaViewOnPrompt not in main thread");
        }

        return "";
    }

    /**
     * nTransType is used as an ordinal of EPxTransformType. A value outside the enum's range
     * throws ArrayIndexOutOfBoundsException, on the calling thread or, when posted, on the main
     * thread.
     */
    public static void CallJavaViewOnTransFromEvent(final int nViewId, final int nTransType, final int nXInfo, final int nYInfo){
        final PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
        if(IsInMainThread()) {
            if(pxNativeView != null){
                if(pxNativeView.getViewListener() != null){
                    pxNativeView.getViewListener().OnEventTransform(EPxTransformType.values()[nTransType], nXInfo, nYInfo);
                }
            }else{
                PxLog.Error("CallJavaViewOnTransFromEvent ViewId:" + nViewId + " not found");
            }
        }else{
            PxLog.Debug("CallJavaViewOnTransFromEvent not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public void CallInMainUI() {
                    if(pxNativeView != null){
                        if(pxNativeView.getViewListener() != null){
                            pxNativeView.getViewListener().OnEventTransform(EPxTransformType.values()[nTransType], nXInfo, nYInfo);
                        }
                    }else{
                        PxLog.Error("CallJavaViewOnTransFromEvent ViewId:" + nViewId + " not found");
                    }
                }
            });
        }
    }

    /**
     * Forwards the pass flag to the view listener with the usual dispatch: inline on the main
     * thread, posted otherwise.
     */
    public static void CallJavaViewSetWindowPass(int nViewId, final boolean bPass){
        final PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
        if(IsInMainThread()) {
            if(pxNativeView != null){
                if(pxNativeView.getViewListener() != null){
                    pxNativeView.getViewListener().OnSetWindowPass(bPass);
                }
            }else{
                PxLog.Error("CallJavaViewSetWindowPass ViewId:" + nViewId + " not found");
            }
        }else{
            PxLog.Debug("CallJavaViewSetWindowPass not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public void CallInMainUI() {
                    if(pxNativeView != null){
                        if(pxNativeView.getViewListener() != null){
                            pxNativeView.getViewListener().OnSetWindowPass(bPass);
                        }
                    }else{
                        PxLog.Error("CallJavaViewSetWindowPass ViewId:" + nViewId + " not found");
                    }
                }
            });
        }
    }

    /**
     * Forwards the priority value unchanged to the view listener, with the same inline-or-posted
     * dispatch.
     */
    public static void CallJavaViewSetWindowPriority(int nViewId, final int priority){
        final PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
        if(IsInMainThread()) {
            if(pxNativeView != null){
                if(pxNativeView.getViewListener() != null){
                    pxNativeView.getViewListener().OnSetWindowPriority(priority);
                }
            }else{
                PxLog.Error("CallJavaViewSetWindowPriority ViewId:" + nViewId + " not found");
            }
        }else{
            PxLog.Debug("CallJavaViewSetWindowPriority not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public void CallInMainUI() {
                    if(pxNativeView != null){
                        if(pxNativeView.getViewListener() != null){
                            pxNativeView.getViewListener().OnSetWindowPriority(priority);
                        }
                    }else{
                        PxLog.Error("CallJavaViewSetWindowPriority ViewId:" + nViewId + " not found");
                    }
                }
            });
        }
    }

    /**
     * Only checks that the view is bound; the input system is driven by the view id and the
     * keyboard type ordinal. On the main thread the input system's result is returned. From other
     * threads the call is posted and true is returned at once, before the input is activated, and
     * the posted result is discarded.
     */
    public static boolean CallJavaViewOnActivateInput(final int nViewId, final int nKeyboardType, final String strDefaultText, final String pszHintText){
        if(IsInMainThread()) {
            PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
            if(pxNativeView != null){
                return PxInputSystem.OnActivateInput(nViewId, EPxKeyBoardType.values()[nKeyboardType], strDefaultText, pszHintText);
            }else{
                PxLog.Error("CallJavaViewOnActivateInput ViewId:" + nViewId + " not found");
                return false;
            }
        }else{
            PxLog.Debug("CallJavaViewOnActivateInput not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public void CallInMainUI() {
                    // Unlike the other posted view events, the proxy is looked up again when the
                    // posted code runs, so a view destroyed in the meantime is reported as not
                    // found.
                    PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
                    if(pxNativeView != null){
                        PxInputSystem.OnActivateInput(nViewId, EPxKeyBoardType.values()[nKeyboardType], strDefaultText, pszHintText);
                    }else{
                        PxLog.Error("CallJavaViewOnActivateInput ViewId:" + nViewId + " not found");
                    }
                }
            });
        }

        return true;
    }

    /**
     * Mirrors CallJavaViewOnActivateInput: an immediate result only on the main thread, otherwise
     * posted with true returned at once.
     */
    public static boolean CallJavaViewOnDeactivateInput(final int nViewId){
        if(IsInMainThread()) {
            PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
            if(pxNativeView != null){
                return PxInputSystem.OnDeactivateInput(nViewId);
            }else{
                PxLog.Error("CallJavaViewOnDeactivateInput ViewId:" + nViewId + " not found");
                return false;
            }
        }else{
            PxLog.Debug("CallJavaViewOnDeactivateInput not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public void CallInMainUI() {
                    PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
                    if(pxNativeView != null){
                        PxInputSystem.OnDeactivateInput(nViewId);
                    }else{
                        PxLog.Error("CallJavaViewOnDeactivateInput ViewId:" + nViewId + " not found");
                     }
                }
            });
        }

        return true;
    }

    /**
     * nViewId is not used. Off the main thread an empty string comes back without reading the
     * clipboard.
     */
    public static String CallJavaViewGetClipboardText(final int nViewId){
        if(IsInMainThread()) {
            return PxEmbedMgr.GetClipboard();
        }
        return  "";
    }

    /**
     * Off the main thread the text is dropped without logging.
     */
    public static void CallJavaViewSetClipboardText(final int nViewId, final String strText){
        if(IsInMainThread()) {
            PxEmbedMgr.SetClipboard(strText);
        }
    }

    /**
     * nCapabilityType is used as an ordinal of EPxDrawCapabilitySupportType, so its numbers follow
     * the enum's declaration order.
     */
    public static boolean CallJavaViewCheckSupportCapability(int nCapabilityType){
        if(!IsInMainThread()){
            PxLog.Error("CallJavaViewCheckSupportCapability must be call in main thread");
            return false;
        }

        return PxCanvasMgr.Ptr().CheckSupport(EPxDrawCapabilitySupportType.values()[nCapabilityType]);
    }

    /**
     * Returns the draw listener's image id. 0 stands for failure here: wrong thread, unknown view
     * or missing draw listener.
     */
    public static int CallJavaViewResCreateImage(final int nViewId, String strImageUrl){
        if(!IsInMainThread()){
            PxLog.Error("CallJavaViewResCreateImage must be call in main thread");
            return 0;
        }

        final PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
        if(pxNativeView != null && pxNativeView.getDrawListener() != null){
            return pxNativeView.getDrawListener().CreateImage(strImageUrl);
        }else{
            PxLog.Error("CallJavaViewResCreateImage ViewId:" + nViewId + " not found");
        }

        return  0;
    }

    /**
     * nPixelFormat indexes EPxPixelFormat by ordinal. The raw bytes, width, height and stride are
     * passed on unchanged for the draw listener to interpret.
     */
    public static boolean CallJavaViewResUpdateImageByRawData(final int nViewId, final int nImageId, final int nWidth, final int nHeight, final int nStride, final int nPixelFormat, final byte[] bsRawData){
        if(!IsInMainThread()){
            PxLog.Error("CallJavaViewResUpdateImageByRawData must be call in main thread");
            return false;
        }

        final PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
        if(pxNativeView != null && pxNativeView.getDrawListener() != null){
            return pxNativeView.getDrawListener().UpdateImage(nImageId, nWidth, nHeight, nStride, EPxPixelFormat.values()[nPixelFormat], bsRawData);
        }else{
            PxLog.Error("CallJavaViewResUpdateImageByRawData ViewId:" + nViewId + " not found");
        }

        return false;
    }

    /**
     * nDimension 0 asks for the width and any other value asks for the height, so both 1 and 5
     * return the height.
     */
    public static int CallJavaViewResGetImageSize(final int nViewId, final int nImageId, final int nDimension){
        if(!IsInMainThread()){
            PxLog.Error("CallJavaViewResGetImageSize must be call in main thread");
            return 0;
        }

        final PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
        if(pxNativeView != null && pxNativeView.getDrawListener() != null){
            if(nDimension == 0){
                return pxNativeView.getDrawListener().GetImageWidth(nImageId);
            }else{
                return pxNativeView.getDrawListener().GetImageHeight(nImageId);
            }
        }else{
            PxLog.Error("CallJavaViewResGetImageSize ViewId:" + nViewId + " not found");
        }

        return 0;
    }

    /**
     * False is returned both for a non-external image and when the view or draw listener is
     * missing, so callers cannot tell the two apart.
     */
    public static boolean CallJavaViewResIsExternalImage(final int nViewId, final int nImageId){
        if(!IsInMainThread()){
            PxLog.Error("CallJavaViewResIsExternalImage must be call in main thread");
            return false;
        }

        final PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
        if(pxNativeView != null && pxNativeView.getDrawListener() != null){
            return pxNativeView.getDrawListener().IsImageExternal(nImageId);
        }else{
            PxLog.Error("CallJavaViewResIsExternalImage ViewId:" + nViewId + " not found");
        }

        return false;
    }

    /**
     * Returns the draw listener's result; false also covers a wrong thread or an unknown view.
     */
    public static boolean CallJavaViewResDeleteImage(final int nViewId, final int nImageId){
        if(!IsInMainThread()){
            PxLog.Error("CallJavaViewResDeleteImage must be call in main thread");
            return false;
        }

        final PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
        if(pxNativeView != null && pxNativeView.getDrawListener() != null){
            return pxNativeView.getDrawListener().DeleteImage(nImageId);
        }else{
            PxLog.Error("CallJavaViewResDeleteImage ViewId:" + nViewId + " not found");
        }

        return false;
    }

    /**
     * The font style is chosen by using nEncoding as an ordinal of EPxFontStyle, and nStyle and
     * the anti-aliasing flag go on as plain integers. 0 means no font was created.
     */
    public static int CallJavaViewResCreateFont(int nViewId, String strFontName, int nFontpt, int nStyle, int bAntiAliasing, int nEncoding){
        if(!IsInMainThread()){
            PxLog.Error("CallJavaViewResCreateFont must be call in main thread");
            return 0;
        }

        final PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
        if(pxNativeView != null && pxNativeView.getDrawListener() != null){
            return pxNativeView.getDrawListener().CreateFont(strFontName, nFontpt, nStyle, bAntiAliasing, EPxFontStyle.values()[nEncoding]);
        }else{
            PxLog.Error("CallJavaViewResCreateFont ViewId:" + nViewId + " not found");
            return 0;
        }
    }

    /**
     * nType indexes EPxFontInfo by ordinal; 0 is returned on a wrong thread or an unknown view.
     */
    public static int CallJavaViewResGetFontInfo(int nViewId, int nFontId, int nType){
        if(!IsInMainThread()){
            PxLog.Error("CallJavaViewResGetFontInfo must be call in main thread");
            return 0;
        }

        final PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
        if(pxNativeView != null && pxNativeView.getDrawListener() != null){
            return pxNativeView.getDrawListener().GetFontInfo(nFontId, EPxFontInfo.values()[nType]);
        }else{
            PxLog.Error("CallJavaViewResGetFontInfo ViewId:" + nViewId + " not found");
            return 0;
        }
    }

    /**
     * The result arrives later: when the draw listener reports it, nativeFontRegister receives
     * nRegFontIndex, the view id and the success flag. On a wrong thread or an unknown view
     * nothing is ever reported back for nRegFontIndex.
     */
    public static void CallJavaViewResRegisterFont(final int nViewId, final int nRegFontIndex, String strFontName, String filePath, String strFontNameAlias, int nFontStyle){
        if(!IsInMainThread()){
            PxLog.Error("CallJavaViewResRegisterFont must be call in main thread");
            return;
        }

        final PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
        if(pxNativeView != null && pxNativeView.getDrawListener() != null){
            pxNativeView.getDrawListener().RegisterFont(strFontName, filePath, strFontNameAlias, EPxFontStyle.values()[nFontStyle], new IPxRegisterFontListener() {
                @Override
                public void OnRegisterCall(boolean bSucceeded){
                    nativeFontRegister(nRegFontIndex, nViewId, bSucceeded);
                }
            });
        }else{
            PxLog.Error("CallJavaViewResRegisterFont ViewId:" + nViewId + " not found");
        }
    }

    /**
     * Width comes from the draw listener for the given font id; 0 on a wrong thread or an unknown
     * view.
     */
    public static float CallJavaViewResTextWidth(int nViewId, int nFontId, String strText){
        if(!IsInMainThread()){
            PxLog.Error("CallJavaViewResTextWidth must be call in main thread");
            return 0;
        }

        final PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
        if(pxNativeView != null && pxNativeView.getDrawListener() != null){
            return pxNativeView.getDrawListener().MeasureTextWidth(nFontId, strText);
        }else{
            PxLog.Error("CallJavaViewResTextWidth ViewId:" + nViewId + " not found");
            return 0;
        }
    }

    /**
     * Read from the canvas manager rather than from a view; 0 off the main thread.
     */
    public static int CallJavaViewResDefaultFontSize(){
        if(!IsInMainThread()){
            PxLog.Error("CallJavaViewResDefaultFontSize must be call in main thread");
            return 0;
        }

        return PxCanvasMgr.Ptr().DefaultFontSize();
    }

    /**
     * Empty string off the main thread, otherwise the canvas manager's default name.
     */
    public static String CallJavaViewResDefaultFontName(){
        if(!IsInMainThread()){
            PxLog.Error("CallJavaViewResDefaultFontName must be call in main thread");
            return "";
        }

        return PxCanvasMgr.Ptr().DefaultFontName();
    }

    /**
     * Converts points to pixels through the canvas manager; 0 off the main thread.
     */
    public static float  CallJavaViewResPtToPix(int nPt){
        if(!IsInMainThread()){
            PxLog.Error("CallJavaViewResPtToPix must be call in main thread");
            return 0;
        }

        return PxCanvasMgr.Ptr().PtToPix(nPt);
    }

    /**
     * Returns the draw listener's result; false on a wrong thread or an unknown view.
     */
    public static boolean CallJavaViewResDeleteFont(int nViewId, int nFontId){
        if(!IsInMainThread()){
            PxLog.Error("CallJavaViewResDeleteFont must be call in main thread");
            return false;
        }

        final PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
        if(pxNativeView != null && pxNativeView.getDrawListener() != null){
            return pxNativeView.getDrawListener().DeleteFont(nFontId);
        }else{
            PxLog.Error("CallJavaViewResDeleteFont ViewId:" + nViewId + " not found");
            return false;
        }
    }

    /**
     * Returns the draw listener's slot id; 0 on a wrong thread or an unknown view.
     */
    public static int CallJavaViewResCreateSlot(int nViewId, String strClass, String strContent){
        if(!IsInMainThread()){
            PxLog.Error("CallJavaViewResCreateSlot must be call in main thread");
            return 0;
        }

        final PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
        if(pxNativeView != null && pxNativeView.getDrawListener() != null){
            return pxNativeView.getDrawListener().CreateSlot(strClass, strContent);
        }else{
            PxLog.Error("CallJavaViewResCreateSlot ViewId:" + nViewId + " not found");
            return 0;
        }
    }

    /**
     * Returns the draw listener's result; false on a wrong thread or an unknown view.
     */
    public static boolean CallJavaViewResDeleteSlot(int nViewId, int nSlotId){
        if(!IsInMainThread()){
            PxLog.Error("CallJavaViewResDeleteSlot must be call in main thread");
            return false;
        }

        final PxNativeViewProxy pxNativeView = FindViewListenerById(nViewId);
        if(pxNativeView != null && pxNativeView.getDrawListener() != null){
            return pxNativeView.getDrawListener().DeleteSlot(nSlotId);
        }else{
            PxLog.Error("CallJavaViewResDeleteSlot ViewId:" + nViewId + " not found");
            return false;
        }
    }

    /**
     * Unlike the build and render calls, this one has no main-thread check. -1 means the bitmap
     * font manager has no instance; otherwise outData is filled by the manager.
     */
    public static int CallJavaCreateBitmapFont(String strFontName, int nFontSize, int nStyle, int[] outData){
        if(PxFontBitmapMgr.Instance() != null){
            return PxFontBitmapMgr.Instance().CreateBitmapFont(strFontName, nFontSize, EPxFontStyle.values()[nStyle], outData);
        }else{
            PxLog.Error("CallJavaCreateBitmapFont error not init");
            return -1;
        }
    }

    /**
     * outData must hold at least six ints: advance, left side bearing rate, then the top-left and
     * bottom-right corners. They are written even when nRet reports failure, taking whatever the
     * fresh glyph info holds. Failures before the lookup are -1 for a wrong thread and -3 for a
     * missing manager.
     */
    public static int CallJavaBitmapFontBuildText(int nFontId, int nCharCode, int nFontSize, int nStyle, int[] outData){
        if(!IsInMainThread()){
            PxLog.Error("CallJavaBitmapFontBuildText must be call in main thread");
            return -1;
        }

        if(PxFontBitmapMgr.Instance() != null) {
            PxBitmapGlyphInfo glyphInfo = new PxBitmapGlyphInfo();
            int nRet = PxFontBitmapMgr.Instance().GetGlyphBitmapFontInfo(nFontId, nCharCode, glyphInfo, nFontSize, nStyle);

            outData[0] = glyphInfo.mIntAdvance;
            outData[1] = glyphInfo.mIntLeftSideBearingRate;
            outData[2] = glyphInfo.mIntLeftTopX;
            outData[3] = glyphInfo.mIntLeftTopY;
            outData[4] = glyphInfo.mIntRightBottomX;
            outData[5] = glyphInfo.mIntRightBottomY;

            return nRet;
        }else{
            PxLog.Error("CallJavaCreateBitmapFont error not init");
            return -3;
        }
    }

    /**
     * The manager writes the glyph data straight into outData. -1 means a wrong thread and -3 a
     * missing manager.
     */
    public static int CallJavaBitmapFontRenderText(int nFontId, int nCharCode, int nFontSize, int nStyle, int[] outData){
        if(!IsInMainThread()){
            PxLog.Error("CallJavaBitmapFontRenderText must be call in main thread");
            return -1;
        }

        if(PxFontBitmapMgr.Instance() != null) {
            PxBitmapGlyphInfo glyphInfo = new PxBitmapGlyphInfo();
            return PxFontBitmapMgr.Instance().RenderGlyphBitmapFontData(nFontId, nCharCode, nFontSize, nStyle, outData);
        }else{
            PxLog.Error("CallJavaBitmapFontRenderText error not init");
            return -3;
        }
    }

    /**
     * No thread check; false when the bitmap font manager has no instance.
     */
    public static boolean CallJavaDestroyBitmapFont(int nFontId){
        if(PxFontBitmapMgr.Instance() != null){
            return PxFontBitmapMgr.Instance().DestroyBitmapFont(nFontId);
        }else{
            PxLog.Error("CallJavaDestroyBitmapFont error not init");
            return false;
        }
    }

    /**
     * These three forward straight to the canvas manager with no thread check.
     */
    public static boolean CallJavaAddNativeFontByPath(String strName, String fontPath){
        return PxCanvasMgr.Ptr().AddFontByPath(strName, fontPath);
    }

    public  static boolean CallJavaFunAddNativeFontByData(String strFontName, byte[] data){
        return PxCanvasMgr.Ptr().AddFontByBuffer(strFontName, data);
    }

    public static int CallJavaFunCheckNativeFontSupport(String strFontName, int nCharacter, int nStyle){
        return PxCanvasMgr.Ptr().CheckFontSupport( strFontName, nCharacter, nStyle);
    }

    /**
     * Runs the VM listener on the calling thread with no posting. The open index is copied into a
     * final local so the completion callback can report it through nativeVmExternOpened. 0 means
     * the VM id is unknown; otherwise the listener's own return value comes back.
     */
    public static int CallJavaVmOnExternalOpen(final int nVMId, int nOpenIndex, String strUrl, String strName, String strFeatures, boolean bReplace){
        final int nFinalOpenIndex = nOpenIndex;
        IPxVmListener pxVmListener = FindVmListenerById(nVMId);
        if(pxVmListener == null){
            PxLog.Error("CallJavaVmOnExternalOpen nVMId:" + nVMId + " not found");
            return 0;
        }

        return pxVmListener.OnExternalOpen(strUrl, strName, strFeatures, bReplace, new IPxExternOpenListener() {
            @Override
            public void OnOpened(int nResultId, int nResultCode, boolean bSuccess){
                PxEmbedNative.nativeVmExternOpened(nFinalOpenIndex, nResultId, nResultCode);
            }
        });
    }

    /**
     * VM callbacks, unlike the view callbacks, run synchronously on whatever thread calls them,
     * and the VM lock is no longer held by then.
     */
    public static void CallJavaVmOnExternalClose(final int nVMId) {
        IPxVmListener pxVmListener = FindVmListenerById(nVMId);
        if (pxVmListener == null) {
            PxLog.Error("CallJavaVmOnExternalClose nVMId:" + nVMId + " not found");
            return;
        }

        pxVmListener.OnExternalClose();
    }

    /**
     * Synchronous, like the other VM callbacks; an unknown VM is logged and ignored.
     */
    public static void CallJavaVmOnLoadComplete(final int nVMId, final String strUrl, final int nErrorCode){
        IPxVmListener pxVmListener = FindVmListenerById(nVMId);
        if(pxVmListener == null){
            PxLog.Error("CallJavaVmOnLoadComplete nVMId:" + nVMId + " not found");
            return;
        }

        pxVmListener.OnLoadComplete(strUrl, nErrorCode);
    }

    /**
     * The listener takes the error code first and the message second.
     */
    public static void CallJavaVmOnInternalError(final int nVMId, final String msg, final int error){
        IPxVmListener pxVmListener = FindVmListenerById(nVMId);
        if(pxVmListener == null){
            PxLog.Error("CallJavaVmOnInternalError nVMId:" + nVMId + " not found");
            return;
        }

        pxVmListener.OnInternalError(error, msg);
    }

    /**
     * Delivers the message on the calling thread; an unknown VM is only logged.
     */
    public static void CallJavaVmOnMessage(final int nVMId, final String strMessage){
        IPxVmListener pxVmListener = FindVmListenerById(nVMId);
        if(pxVmListener == null){
            PxLog.Error("CallJavaVmOnMessage nVMId:" + nVMId + " not found");
            return;
        }

        pxVmListener.OnMessage(strMessage);
    }

    /**
     * The check and the lookup take the lock separately, so the id can be removed between them;
     * the null check covers that case.
     */
    public static void CallJavaVmOnDestroy(final int nVMId){
        if(ContainsVmListenerById(nVMId)){
            IPxVmListener pxVmListener = FindVmListenerById(nVMId);
            if(pxVmListener != null){
                pxVmListener.OnDestroy();
            }
        }else{
            PxLog.Error("CallJavaVmOnDestroy nVMId:" + nVMId + " not found");
            return;
        }
    }

    public static native boolean nativeIsStartUp();
    public static void EnableJniLog(boolean bEnable){
        nativeEnableJniLog(bEnable);
    }
    public static void EnableJniLogToJava(boolean bEnable){
        nativeEnableJniLogToJava(bEnable);
    }
    /**
     * Native code receives the enum's ordinal, so reordering EPxLogGroupType or EPxLogLevelType
     * changes the numbers sent.
     */
    public static void SwitchJniLogGroup(EPxLogGroupType eGroupType, boolean bEnable){
        nativeSwitchJniLogGroup(eGroupType.ordinal(), bEnable);
    }
    public static void SwitchJniLogType(EPxLogLevelType eLogType, boolean bEnable){
        nativeSwitchJniLogType(eLogType.ordinal(), bEnable);
    }
    public static native int nativeStartup(final Context context, final AssetManager assetManager,
                                           final String strRootPath,
                                           final int nWidth, final int nHeight, final int nDensity, final boolean bInMainThread,
                                           final boolean bDebug, final String strLogPath, final int nDefaultLogFlag, final boolean bMemoryLog,
                                           final int nDefaultFontSize, final boolean bAutoReserveFont,
                                           final String strFontPath, final int nRegEncoding, final boolean bDefaultRegFont,
                                           final String strUserAgent, final String strLocale);
    /**
     * The listener is stored before nativeStartup runs, so file and log callbacks made during
     * startup can already reach it; it also stays stored when startup returns an error. The asset
     * manager is taken from the given context, and the current thread is reported as main or not.
     */
    public static int Startup(final Context context, final IPxNativeEmbedListener listener,
                              final String strRootPath,
                              final int nWidth, final int nHeight, final int nDensity,
                              final boolean bDebug, final String strLogPath, final int nDefaultLogFlag, final boolean bMemoryLog,
                              final int nDefaultFontSize, final boolean bAutoReserveFont,
                              final String strFontPath, final int nRegEncoding, final boolean bDefaultRegFont,
                              final String strUserAgent, final String strLocale){
        gINativeEmbedListener = listener;
        int nResult = nativeStartup(context, context.getAssets(), strRootPath, nWidth, nHeight, nDensity, IsInMainThread(),
                                    bDebug, strLogPath, nDefaultLogFlag, bMemoryLog, nDefaultFontSize, bAutoReserveFont,
                                    strFontPath, nRegEncoding, bDefaultRegFont,
                                    strUserAgent, strLocale);

        return nResult;
    }
    public static boolean IsStartUp(){
        return nativeIsStartUp();
    }
    public static native int nativeShutdown();
    /**
     * Java-side registries are wiped only when native shutdown returns 0. On any other result,
     * bindings and the listener stay as they were.
     */
    public static int Shutdown(){
        final int nResult = nativeShutdown();
        if(nResult == 0) {
            ClearAll();
        }
        return nResult;
    }
    public static native String nativeVersion();
    public static String Version(){
        return nativeVersion();
    }

    public static native void nativeMainFrameTick();
    public static void MainFrameTick(){
        nativeMainFrameTick();
    }

    public static native void nativeMainUIFrameTick();
    public static void MainUIFrameTick(){
        nativeMainUIFrameTick();
    }

    public static native int nativeSetInnerDefaultFont(String strFontName);
    public static int SetInnerDefaultFont(String strFontName){
        return nativeSetInnerDefaultFont(strFontName);
    }
    public static native String nativeInnerGetDefaultFont();
    /**
     * A null from native code becomes an empty string.
     */
    public static String GetInnerDefaultFont(){
        String strFontName = nativeInnerGetDefaultFont();
        if(strFontName != null){
            return strFontName;
        }else{
            return "";
        }
    }
    public static native int nativeSetInnerDefaultFontSize(int nFontSize);
    public static int SetInnerDefaultFontSize(int nFontSize){
        return nativeSetInnerDefaultFontSize(nFontSize);
    }
    public static native int nativeInnerGetDefaultFontSize();
    public static int InnerGetDefaultFontSize(){
        return nativeInnerGetDefaultFontSize();
    }
    public static native int nativeAddInnerFontByBuffer(String strFontName, byte[] fontData);
    public  static int AddInnerFontByBuffer(String strFontName, byte[] fontData){
        return nativeAddInnerFontByBuffer(strFontName, fontData);
    }
    public  static native int  nativeAddInnerFontByPath(String strFontName, String fontPath, boolean bReserved);
    public  static int  AddInnerFontByPath(String strFontName, String fontPath, boolean bReserved){
        return nativeAddInnerFontByPath(strFontName, fontPath, bReserved);
    }
    public static native void nativeForeGround();
    public static void ForeGround(){
        nativeForeGround();
    }
    public static native void nativeBackGround();
    public static void BackGround(){
        nativeBackGround();
    }

    public static native int nativeViewCreate(final Object surface, final int nWidth, final int nHeight, final float fDensity, final boolean bMobileMode);
    /**
     * Only a positive id gets a proxy bound, so view callbacks for that id can find both
     * listeners. Zero or negative results are returned unbound. The surface is passed to native
     * code as a plain Object.
     */
    public static int ViewCreate(final IPxViewListener viewListener, final IPxViewDrawListener drawListener,  final Surface surface, final int nWidth, final int nHeight, final float fDensity, final boolean bMobileMode){
        int nId = nativeViewCreate(surface, nWidth, nHeight, fDensity, bMobileMode);
        if(nId > 0){
            BindViewListener(nId, new PxNativeViewProxy(viewListener, drawListener));
        }

        return nId;
    }
    public static native int nativeViewLoadUrl(int nViewId, String strUrl);
    public static int ViewLoadUrl(int nViewId, String strUrl){
        return nativeViewLoadUrl(nViewId, strUrl);
    }

    public static native int nativeViewLoadData(int nViewId, byte[] data, String base_url);
    public static int ViewLoadData(int nViewId, byte[] data, String base_url){
        return nativeViewLoadData(nViewId, data, base_url);
    }

    public static native boolean nativeViewMouseEvent(int nViewId, int nAction, int nX, int nY, int nButton, int nKeyFlags, boolean bDoubleClick);
    public static boolean ViewMouseEvent(int nViewId, int nAction, int nX, int nY, int nButton, int nKeyFlags, boolean bDoubleClick){
        return nativeViewMouseEvent(nViewId, nAction, nX, nY, nButton, nKeyFlags, bDoubleClick);
    }

    public static native boolean nativeViewTouchEvent(int nViewId, int nAction, int nFingerId, int nX, int nY);
    public static boolean ViewTouchEvent(int nViewId, int nAction, int nFingerId, int nX, int nY){
        return nativeViewTouchEvent(nViewId, nAction, nFingerId, nX, nY);
    }

    public static native int nativeViewKeyBoardInput(int nViewId, String strInput, boolean bIsIME, boolean bAck, boolean bRequestFullView);
    public static int ViewKeyBoardInput(int nViewId, String strInput, boolean bIsIME, boolean bAck, boolean bRequestFullView){
        return nativeViewKeyBoardInput(nViewId, strInput, bIsIME, bAck, bRequestFullView);
    }

    public static native boolean nativeViewKeyEvent(int nViewId, int nKeyCode);
    public static boolean ViewKeyEvent(int nViewId, int nKeyCode){
        return nativeViewKeyEvent(nViewId, nKeyCode);
    }
    public static native int nativeViewUpdateSize(int nViewId, int nWidth, int nHeight);
    public static int ViewUpdateSize(int nViewId, int nWidth, int nHeight){
        return nativeViewUpdateSize(nViewId, nWidth, nHeight);
    }
    public static native void nativeViewUpdateScreenSize(int nViewId, int nScreenWidth, int nScreenHeight);
    public static void ViewUpdateScreenSize(int nViewId, int nScreenWidth, int nScreenHeight){
        nativeViewUpdateScreenSize(nViewId, nScreenWidth, nScreenHeight);
    }
    public static native void nativeViewResume(int nViewId);
    public static void ViewResume(int nViewId){
        nativeViewResume(nViewId);
    }
    public static native void nativeViewPause(int nViewId);
    public static void ViewPause(int nViewId){
        nativeViewPause(nViewId);
    }
    public static native String nativeViewSendMessage(int nViewId, String strMessage, int nIndexPara);
    public static String ViewSendMessage(int nViewId, String strMessage, int nIndexPara){
        return nativeViewSendMessage(nViewId, strMessage, nIndexPara);
    }
    public static native int nativeViewPostMessage(int nViewId, String strMessage, int nIndexPara);
    public static int ViewPostMessage(int nViewId, String strMessage, int nIndexPara){
        return nativeViewPostMessage(nViewId, strMessage, nIndexPara);
    }

    public static native int nativeViewClose(int nViewId);
    public static int ViewClose(int nViewId){
        return nativeViewClose(nViewId);
    }
    public static native int nativeViewDestroy(int nViewId);
    /**
     * The binding is removed only when native destroy returns 0; otherwise the proxy stays
     * reachable by id.
     */
    public static int ViewDestroy(int nViewId){
        final int nResult = nativeViewDestroy(nViewId);
        if(nResult == 0){
            RemoveViewListenerById(nViewId);
        }
        return nResult;
    }

    public static native int nativeVMCreate(boolean bDebug, boolean bConsoleOut, int nInitLogFlag);
    /**
     * bConsoleOut is a boxed Boolean unboxed for the native call, so null throws
     * NullPointerException. A listener is bound only for a positive VM id.
     */
    public static int ScriptVMCreate(final IPxVmListener vmListener, final boolean bDebug, final Boolean bConsoleOut, final int nLogFlags){
        int nId = nativeVMCreate(bDebug, bConsoleOut, nLogFlags);
        if(nId > 0){
            BindVmListener(nId, vmListener);
        }

        return nId;
    }

    public static native int nativeVMDoFile(int nVMId, final String strLuaFileName, int nExeFlag);
    public static int ScriptVMDoFile(int nVMId, final String strLuaFileName, int nExeFlag){
        return nativeVMDoFile(nVMId, strLuaFileName, nExeFlag);
    }

    public static native int nativeVMDoBuffer(int nVMId, final byte[] luaBuffer, final String strLuaName, final boolean bNeedRet, int nExeFlag);
    public static int ScriptVMDoBuffer(int nVMId, final byte[] luaBuffer, final String strLuaName , final boolean bNeedRet, int nExeFlag){
        return  nativeVMDoBuffer(nVMId, luaBuffer, strLuaName, bNeedRet, nExeFlag);
    }

    public static native int nativeVMFrameTick(int nVMId);
    public static int ScriptVMFrameTick(int nVMId){
        return  nativeVMFrameTick(nVMId);
    }

    public static native int nativeVMPostMessage(int nVMId, final String msg, final int para);
    public static int ScriptVMPostMessage(int nVMId, final String msg, final int para){
        return nativeVMPostMessage(nVMId, msg, para);
    }

    public static native int nativeVMPostMessageSafeThread(int nVMId, final String msg, final int para, boolean bInUIThread);
    /**
     * Tells native code whether the caller runs on the main looper. A thread without a looper has
     * a null myLooper and therefore counts as not main.
     */
    public static int ScriptVMPostMessageSafeThread(int nVMId, final String msg, final int para){
        return nativeVMPostMessageSafeThread(nVMId, msg, para, Looper.myLooper() == Looper.getMainLooper());
    }

    public static native String nativeVMSendMessage(int nVMId, final String msg, final int indexPara, final int valuePara);
    public static String ScriptVMSendMessage(int nVMId, final String msg, final int indexPara, final int valuePara){
        return nativeVMSendMessage(nVMId, msg, indexPara, valuePara);
    }

    public static native String nativeVMSendMessageSafeThread(int nVMId, final String msg, final int indexPara, final int valuePara, boolean bInUIThread);
    /**
     * Same main-looper test as ScriptVMPostMessageSafeThread, for the synchronous send that
     * returns a string.
     */
    public static String ScriptVMSendMessageSafeThread(int nVMId, final String msg, final int indexPara, final int valuePara){
        return nativeVMSendMessageSafeThread(nVMId, msg, indexPara, valuePara, Looper.myLooper() == Looper.getMainLooper());
    }

    public static native boolean nativeVMAttachCurrentThread(int nVMId);
    public static boolean ScriptVMAttachCurrentThread(int nVMId){
        return nativeVMAttachCurrentThread(nVMId);
    }

    public static native boolean nativeVMDetachCurrentThread(int nVMId);
    public static boolean ScriptVMDetachCurrentThread(int nVMId){
        boolean bUIT = Looper.myLooper() == Looper.getMainLooper();
        return nativeVMDetachCurrentThread(nVMId);
    }

    public native static int nativeVMClose(int nVMId, int nExeFlag);
    public static int ScriptVMFrameClose(int nVMId, int nExeFlag){
        return nativeVMClose(nVMId, nExeFlag);
    }

    public native static int nativeVMDestroy(int nVMId, int nExeFlag);
    /**
     * The VM listener is unbound only when native destroy returns 0.
     */
    public static int ScriptVMDestroy(int nVMId, int nExeFlag){
        final int nResult = nativeVMDestroy(nVMId, nExeFlag);
        if(nResult == 0) {
            RemoveVmListenerById(nVMId);
        }
        return nResult;
    }

    /**
     * These four natives carry asynchronous results back to native code; the index or load id
     * passed in is the one the native side handed out with the original request.
     */
    public static native void nativeFileLoaded(final int nLoadId, String strFileName, final int nLoadFlag, final byte[] fileData);

    public static native void nativeViewExternOpened(final int nOpenIndex, final int nResultId, final int nResultCode);

    public static native void nativeVmExternOpened(final int nOpenIndex, final int nResultId, final int nResultCode);

    public static native void nativeFontRegister(final int nRegFontIndex, final int nViewId,final boolean bStatus);

    /**
     * Joins four bytes least significant first, masking each with 0xff to stop sign extension. For
     * example, bytes 0x10, 0x27, 0, 0 give 0x2710, which is 10000, and a single byte 0xFE gives
     * 254 rather than -2.
     */
    public static int byte2int(byte res1, byte res2, byte res3, byte res4){
        return (res1&0xff)|((res2&0xff)<<8)|((res3&0xff)<<16)|((res4&0xff)<<24);
    }
}
