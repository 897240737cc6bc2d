/*
 * Routes the SDK's log calls to a native logging library or, before that library is ready, to
 * MSDKPIXLogger, checking NDKHelper.isCppReady() on every call. Two static flags shape output: the
 * closed-log switch silences everything, and the debug switch lets info and debug lines through,
 * while errors and warnings pass whenever logging is open. Setters update the Java flags first and
 * forward them to native code only when it is ready. For native output, the caller's file, line
 * and method are looked up from the current thread's stack and sent with each message.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.app.Activity;
import android.util.Log;

import com.syrotro.gcloud.msdk.pelronix.core.NDKHelper;
import com.syrotro.gcloud.msdk.pelronix.core.log.MSDKPIXLogger;

import java.io.File;

/**
 * MSDK 日志打印模块.<br/>
 */
public class MSDKLog {
    private static final String TAG = "MSDKPIX";
    private static final String MSDK_FORCE_LOG_FILE_NAME = "MSDK_FORCE_DEBUG";

    public static final int NONE_LEVEL = 5;
    public static final int ERROR_LEVEL = 4;
    public static final int WARN_LEVEL = 3;
    public static final int INFO_LEVEL = 2;
    public static final int DEBUG_LEVEL = 1;

    /**
     * Both flags start false, so by default errors and warnings are logged and info and debug
     * lines are dropped until setIsDebug(true) is called.
     */
    static Boolean isCloseLog = false;
    static Boolean isDebug = false;
    static int level = ERROR_LEVEL;

    /**
     * Turns on forced debug in native code only when a marker file exists. A null activity, a null
     * cache dir or any exception while checking leaves it off without logging anything.
     */
    public static void initForceDebug(Activity acti) {
        try {
            if (acti != null) {
                File externalCacheDir = acti.getExternalCacheDir();
                if (externalCacheDir != null) {
                    // For a cache dir X, the file checked is X/MSDK/MSDK_FORCE_DEBUG.
                    String filePath = externalCacheDir.getAbsolutePath()+"/MSDK/";
                    File logFile = new File(filePath, MSDK_FORCE_LOG_FILE_NAME);
                    if (logFile.exists()) {
                        // android.util.Log is called directly here, so this notice appears even
                        // when isCloseLog is true.
                        Log.w(TAG, "MSDK Force enable MSDK_DEBUG");
                        nativeSetForceDebug(true);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public static boolean getIsDebug() {
        return isDebug;
    }

    public static boolean getIsCloseLog() {
        return isCloseLog;
    }

    /**
     * 设置日志关闭状态
     *
     * @param isClose
     */
    public static void setIsCloseLog(boolean isClose) {
        isCloseLog = isClose;
        // While the native side is not ready, only the Java field changes and no native call is
        // made.
        if (NDKHelper.isCppReady()) {
            nativeSetIsCloseLog(isCloseLog);
        }
    }

    /**
     * 设置调试状态
     *
     * @param isDebug
     */
    public static void setIsDebug(boolean isDebug) {
        MSDKLog.isDebug = isDebug;
        if (NDKHelper.isCppReady()) {
            nativeSetIsDebug(MSDKLog.isDebug);
        }
    }

    /**
     * This setter and setGameID keep no Java copy, so a value passed before the native side is
     * ready is dropped.
     */
    public static void setIsUseXLog(boolean isUseXLog) {
        if (NDKHelper.isCppReady()) {
            nativeUseXLog(isUseXLog);
        }
    }

    public static void setGameID(int gameID) {
        if (NDKHelper.isCppReady()) {
            nativeSetGameID(gameID);
        }
    }

    // -----------------------------------Log-------------------------
    public static void e(String msg) {
        // The single-argument forms pass an empty tag.
        e("", msg);
    }

    public static void w(String msg) {
        w("", msg);
    }

    public static void i(String msg) {
        i("", msg);
    }

    public static void d(String msg) {
        d("", msg);
    }

    public static void e(String s, String s1) {
        // The closed-log check comes first, so nothing is written to either the native or the Java
        // logger while it is set.
        if (MSDKLog.getIsCloseLog()) {
            return;
        }

        if (NDKHelper.isCppReady()) {
            //错误日志上报c++库
            nativeXLog(ERROR_LEVEL,  s, s1);
        } else {
            MSDKPIXLogger.e(s, s1);
        }
    }

    public static void w(String s, String s1) {
        if (MSDKLog.getIsCloseLog()) {
            return;
        }

        if (NDKHelper.isCppReady()) {
            nativeXLog(WARN_LEVEL, s, s1);
        } else {
            MSDKPIXLogger.w(s, s1);
        }
    }

    public static void i(String s, String s1) {
        if (MSDKLog.getIsCloseLog()) {
            return;
        }

        // Info and debug lines also need the debug flag, while e and w skip this check.
        if (MSDKLog.getIsDebug()) {
            if (NDKHelper.isCppReady()) {
                nativeXLog(INFO_LEVEL, s, s1);
            } else {
                MSDKPIXLogger.i(s, s1);
            }
        }
    }

    public static void d(String s, String s1) {
        if (MSDKLog.getIsCloseLog()) {
            return;
        }


        if (MSDKLog.getIsDebug()) {
            if (NDKHelper.isCppReady()) {
                nativeXLog(DEBUG_LEVEL, s, s1);
            } else {
                MSDKPIXLogger.d(s, s1);
            }
        }
    }

    /**
     * Entry point for callers that already supply file, line and function, so no stack lookup
     * happens, and it calls native code without consulting isDebug or isCppReady. The level is
     * cast from long and the line from double, so a line of 12.9 arrives as 12.
     */
    public static void logging(
            long logLevel,
            String tag,
            String fileName,
            double line,
            String funcName,
            String msg
    ) {
        if (MSDKLog.getIsCloseLog()) {
            return;
        }

        //避免向jni传递null
        nativeXLog(
                (int)logLevel,
                tag == null || tag.isEmpty() ? "" : tag,
                fileName == null || fileName.isEmpty() ? "" : fileName,
                (int)line,
                funcName == null || funcName.isEmpty() ? "" : funcName,
                msg == null || msg.isEmpty() ? "" : msg
        );
    }

    /**
     * 附带调用方的文件名、行号和函数名，输出到C++日志库
     *
     * @param level  日志级别
     * @param tag    日志TAG
     * @param msg    日志信息
     */
    private static void nativeXLog(int level, String tag, String msg) {
        try {
            String safeTag = (tag == null || tag.isEmpty()) ? "" : tag;
            String safeMsg = (msg == null || msg.isEmpty()) ? "" : msg;

            // The search starts at index 4, past the stack walk itself, this method and the level
            // wrapper, and skips any further frames of this class, so the frame that called
            // e/w/i/d is reported.
            StackTraceElement[] stackTraces = Thread.currentThread().getStackTrace();
            int callerIndex = 4;
            while (callerIndex < stackTraces.length
                    && MSDKLog.class.getName().equals(stackTraces[callerIndex].getClassName())) {
                callerIndex++;
            }

            // These fallbacks are used when every remaining frame belongs to this class. A found
            // frame may still lack file or method info, which maps to the same names.
            String fileName = "Unknown.java";
            int line = -1;
            String funcName = "UnknownFunction";

            if (callerIndex < stackTraces.length) {
                StackTraceElement caller = stackTraces[callerIndex];
                fileName = caller.getFileName();
                if (fileName == null) {
                    fileName = "Unknown.java";
                }
                line = caller.getLineNumber();
                funcName = caller.getMethodName();
                if (funcName == null) {
                    funcName = "UnknownFunction";
                }
            }

            // Only Exception subclasses are caught around this block, so such a failure is
            // discarded and the caller's log call returns normally.
            nativeXLog(level, safeTag, fileName, line, funcName, safeMsg);
        } catch (Exception e) {

        }
    }

    /**
     * Native counterparts of the setters and log calls above, with their bodies in the native
     * library.
     */
    private static native void nativeSetIsDebug(boolean isDebug);

    private static native void nativeSetIsCloseLog(boolean isClose);

    private static native void nativeUseXLog(boolean isUse);

    private static native void nativeSetGameID(int gameID);

    private static native void nativeSetForceDebug(boolean forceLog);

    private static native void nativeXLog(
            int level,
            String netTag,
            String fileName,
            int line,
            String funcName,
            String msg
    );
}
