/*
 * Wraps LogUtil with a fixed tag built from the module name, e.g. "CrashUtil" becomes
 * "{CrashUtil}".
 */
package com.belmeno.mgpa.toolkit.util

import android.util.Log

internal class Logger(moduleTag: String) {
    private val TAG: String = "{" + moduleTag + "}"

    /**
     * Takes a lambda so the message is built only when debug logging is open.
     */
    fun debug(msg: () -> String) {
        if (LogUtil.isDebugLogOpen()) {
            LogUtil.d(TAG, msg())
        }
    }

    /**
     * The stack trace, when given, is logged as a second entry after the message.
     */
    fun error(msg: String, throwable: Throwable? = null) {
        LogUtil.e(TAG, msg)
        throwable?.let {
            LogUtil.e(TAG, Log.getStackTraceString(it))
        }
    }

    fun info(msg: String) {
        LogUtil.i(TAG, msg)
    }

    fun print(msg: String) {
        LogUtil.i(TAG, msg)
    }


}
