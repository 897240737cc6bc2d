// Plays the native side of com.pelronix.embedded.Native.PxEmbedNative (the PixUI engine library libPxEmbedded,
// which lays pages out and runs their scripts): start and shutdown state, view and VM ids 1, 2, ..., the meta VM's
// "ready" handshake ("ok"), and a printed line for each call that hands the engine work. No page is laid out and no
// script runs; the console plays the engine's calls back into Java. Shutdown resets the state.
package host;

import android.content.Context;
import android.content.res.AssetManager;

import com.pelronix.embedded.Native.PxEmbedNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PxEmbedNative.class)
public class ShadowPxEmbedNative {
    private static boolean started;
    private static int nextViewId;
    private static int nextVmId;

    private static void print(String method, Object... args) {
        StringBuilder line = new StringBuilder("native PxEmbedNative.").append(method);
        for (Object arg : args) {
            line.append(' ').append(arg);
        }
        System.out.println(line);
    }

    @Implementation
    protected static int nativeStartup(Context context, AssetManager assetManager, String strRootPath, int nWidth,
                                       int nHeight, int nDensity, boolean bInMainThread, boolean bDebug,
                                       String strLogPath, int nDefaultLogFlag, boolean bMemoryLog,
                                       int nDefaultFontSize, boolean bAutoReserveFont, String strFontPath,
                                       int nRegEncoding, boolean bDefaultRegFont, String strUserAgent,
                                       String strLocale) {
        started = true;
        return 0;
    }

    @Implementation
    protected static boolean nativeIsStartUp() {
        return started;
    }

    @Implementation
    protected static int nativeShutdown() {
        started = false;
        nextViewId = 0;
        nextVmId = 0;
        return 0;
    }

    @Implementation
    protected static int nativeViewCreate(Object surface, int nWidth, int nHeight, float fDensity, boolean bMobileMode) {
        return ++nextViewId;
    }

    @Implementation
    protected static int nativeVMCreate(boolean bDebug, boolean bConsoleOut, int nInitLogFlag) {
        return ++nextVmId;
    }

    @Implementation
    protected static int nativeViewLoadUrl(int nViewId, String strUrl) {
        print("nativeViewLoadUrl", nViewId, strUrl);
        return 0;
    }

    @Implementation
    protected static int nativeViewLoadData(int nViewId, byte[] data, String baseUrl) {
        print("nativeViewLoadData", nViewId, data.length, baseUrl);
        return 0;
    }

    @Implementation
    protected static boolean nativeViewTouchEvent(int nViewId, int nAction, int nFingerId, int nX, int nY) {
        print("nativeViewTouchEvent", nViewId, nAction, nFingerId, nX, nY);
        return false;
    }

    @Implementation
    protected static boolean nativeViewMouseEvent(int nViewId, int nAction, int nX, int nY, int nButton,
                                                  int nKeyFlags, boolean bDoubleClick) {
        print("nativeViewMouseEvent", nViewId, nAction, nX, nY, nButton, nKeyFlags, bDoubleClick);
        return false;
    }

    @Implementation
    protected static int nativeViewKeyBoardInput(int nViewId, String strInput, boolean bIsIME, boolean bAck,
                                                 boolean bRequestFullView) {
        print("nativeViewKeyBoardInput", nViewId, strInput, bIsIME, bAck, bRequestFullView);
        return 0;
    }

    @Implementation
    protected static boolean nativeViewKeyEvent(int nViewId, int nKeyCode) {
        print("nativeViewKeyEvent", nViewId, nKeyCode);
        return false;
    }

    @Implementation
    protected static int nativeViewPostMessage(int nViewId, String strMessage, int nIndexPara) {
        print("nativeViewPostMessage", nViewId, strMessage, nIndexPara);
        return 0;
    }

    @Implementation
    protected static String nativeViewSendMessage(int nViewId, String strMessage, int nIndexPara) {
        print("nativeViewSendMessage", nViewId, strMessage, nIndexPara);
        return "";
    }

    @Implementation
    protected static int nativeVMDoFile(int nVMId, String strLuaFileName, int nExeFlag) {
        print("nativeVMDoFile", nVMId, strLuaFileName, nExeFlag);
        return 0;
    }

    @Implementation
    protected static int nativeVMDoBuffer(int nVMId, byte[] luaBuffer, String strLuaName, boolean bNeedRet, int nExeFlag) {
        print("nativeVMDoBuffer", nVMId, luaBuffer.length, strLuaName, bNeedRet, nExeFlag);
        return 0;
    }

    @Implementation
    protected static int nativeVMPostMessage(int nVMId, String msg, int para) {
        print("nativeVMPostMessage", nVMId, msg, para);
        return 0;
    }

    @Implementation
    protected static int nativeVMPostMessageSafeThread(int nVMId, String msg, int para, boolean bInUIThread) {
        print("nativeVMPostMessageSafeThread", nVMId, msg, para, bInUIThread);
        return 0;
    }

    /** The meta and hot-update VMs' entrance script answers "ok" to "ready". */
    @Implementation
    protected static String nativeVMSendMessage(int nVMId, String msg, int indexPara, int valuePara) {
        print("nativeVMSendMessage", nVMId, msg, indexPara, valuePara);
        return "ready".equals(msg) ? "ok" : "";
    }

    @Implementation
    protected static String nativeVMSendMessageSafeThread(int nVMId, String msg, int indexPara, int valuePara,
                                                          boolean bInUIThread) {
        print("nativeVMSendMessageSafeThread", nVMId, msg, indexPara, valuePara, bInUIThread);
        return "ready".equals(msg) ? "ok" : "";
    }

    @Implementation
    protected static void nativeFileLoaded(int nLoadId, String strFileName, int nLoadFlag, byte[] fileData) {
        print("nativeFileLoaded", nLoadId, strFileName, nLoadFlag, fileData.length);
    }

    @Implementation
    protected static void nativeViewExternOpened(int nOpenIndex, int nResultId, int nResultCode) {
        print("nativeViewExternOpened", nOpenIndex, nResultId, nResultCode);
    }

    @Implementation
    protected static void nativeVmExternOpened(int nOpenIndex, int nResultId, int nResultCode) {
        print("nativeVmExternOpened", nOpenIndex, nResultId, nResultCode);
    }

    @Implementation
    protected static void nativeFontRegister(int nRegFontIndex, int nViewId, boolean bStatus) {
        print("nativeFontRegister", nRegFontIndex, nViewId, bStatus);
    }
}
