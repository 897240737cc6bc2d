/*
 * Static logging front end for the SDK. The level methods w, i, v, e and the exception form of d
 * send the message with a numeric level to the native logger in GPMNativeHelper, and some of them
 * also write to the Android log. dispatch builds a tagged string and hands it to one registered
 * observer, but only while debug logging is on. All flags and the observer are static and shared
 * across the process, and the methods shown only ever switch the flags on.
 */
package com.valneria.gpm.utils;

import android.util.Log;

import com.valneria.gpm.jni.GPMNativeHelper;
import com.valneria.gpm.messageobserver.IMessageObserver;

public class GPMLogger {

    /**
     * Android log tag for the Log.d and Log.w calls here.
     */
    public static final String LOG_TAG = "GPMSDK";

    /**
     * Levels 1 to 5 passed to the native logger and written into dispatch messages; VITAL is the
     * highest.
     */
    public static final int VERBOSE = 1;

    public static final int INFO = 2;

    public static final int WARN = 3;

    public static final int ERROR = 4;

    public static final int VITAL = 5;

    /**
     * Public and writable from outside; while it is false, dispatch hands nothing to the observer.
     */
    public static boolean sEnableDebugLog = false;

    /**
     * Gates only the Android Log.d output in the d methods; the native forwarding in d(Exception,
     * String) ignores it.
     */
    private static boolean sVerboseMode = false;
    
    private static IMessageObserver sLogObserver;

    /**
     * The first non-null observer stays and later calls are ignored; passing null leaves the slot
     * open for a later registration.
     */
    public static void setLogObserver(IMessageObserver observer) {
        if (sLogObserver == null) {
            sLogObserver = observer;
        }
    }

    public static void enableVerboseMode() {
        sVerboseMode = true;
    }

    public static void enableDebugMode() {
        sEnableDebugLog = true;
    }

    public static boolean isDebugMode() {
        return sEnableDebugLog;
    }

    /**
     * For example, logType 3 with data "x" gives "[GPM]3__x"; doObserver ignores the Log.ERROR
     * level passed to it.
     */
    public static void dispatch(int logType, String data) {
        String dispatchMsg = null;
        if (null == data) {
            return;
        }
        if (sEnableDebugLog) {
            dispatchMsg = String.format("[GPM]%d__%s",  logType, data).toString();
            doObserver(Log.ERROR, dispatchMsg, null);
        }
    }

    public static void d(String msg) {
        if (null == msg) {
            return;
        }
        if (sVerboseMode) {
            Log.d(LOG_TAG, msg);
        }
    }

    public static void d(Exception e, String msg) {
        if (null == msg) {
            return;
        }
        if (sVerboseMode) {
            Log.d(LOG_TAG, msg);
        }
        // e must be non-null because getMessage is called on it; the exception text follows a
        // newline and a space.
        msg += "\n " + e.getMessage();
        GPMNativeHelper.nativeLogger(VERBOSE, msg);
    }

    public static void w(String msg) {
        if (null == msg) {
            return;
        }
        GPMNativeHelper.nativeLogger(WARN, msg);
    }

    public static void w(Exception e, String msg) {
        if (null == msg) {
            return;
        }
        Log.w(LOG_TAG, msg);
        msg += "\n " + e.getMessage();
        GPMNativeHelper.nativeLogger(WARN, msg);
    }

    public static void i(String msg) {
        if (null == msg) {
            return;
        }
        GPMNativeHelper.nativeLogger(INFO, msg);
    }

    public static void i(Exception e, String msg) {
        if (null == msg) {
            return;
        }
        msg += "\n " + e.getMessage();
        GPMNativeHelper.nativeLogger(INFO, msg);
    }

    /**
     * v sends VITAL (5), not VERBOSE (1).
     */
    public static void v(String msg) {
        if (null == msg) {
            return;
        }
        GPMNativeHelper.nativeLogger(VITAL, msg);
    }

    public static void e(String msg) {
        if (null == msg) {
            return;
        }
        GPMNativeHelper.nativeLogger(ERROR, msg);
    }

    public static void e(Exception e, String msg) {
        if (null == msg) {
            return;
        }
        msg += "\n " + e.getMessage();
        GPMNativeHelper.nativeLogger(ERROR, msg);
    }

    /**
     * Appends the stack trace only when e is non-null; dispatch passes null, so its messages go
     * out unchanged.
     */
    private static void doObserver(int level, String msg, Throwable e) {
        String message = null;
        if (e != null) {
            message = msg + "\n" + Log.getStackTraceString(e);
        } else {
            message = msg;
        }

        if (sLogObserver != null) {
            sLogObserver.onMessage(message);
        }
    }
}
