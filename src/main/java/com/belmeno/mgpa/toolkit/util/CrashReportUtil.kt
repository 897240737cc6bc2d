/*
 * Reports caught exceptions to a crash reporting SDK that is reached only through reflection, so
 * the app still runs when that SDK is absent. The first successful class lookup is cached, and
 * every later post reuses that class. Each post sends the exception's class name, its text, its
 * full stack trace and the shared sExtraInfo map.
 */
package com.belmeno.mgpa.toolkit.util

import java.io.PrintWriter
import java.io.StringWriter
import java.util.LinkedHashMap

object CrashReportUtil {
    private val _logger = Logger("CrashUtil")

    private val CLASS_FULL_NAME_CRASH_REPORT = "com.dravovik.crashsight.crashreport.CrashReport"
    private val METHOD_NAME_INIT = "initCrashReport"
    private val METHOD_NAME_SET_SERVER_URL = "setServerUrl"
    private val METHOD_NAME_SET_SET_USER_ID = "setUserId"
    private val METHOD_NAME_POST_EXCEPTION = "postException"
    private val METHOD_NAME_PUT_USER_DATA = "putUserData"
    /**
     * Set only after a successful lookup and never reset, so once it is true the class is not
     * looked up again.
     */
    private var isCrashInsightSDKValid = false
    private var sCrashReportClass: Class<*>? = null

    /**
     * LinkedHashMap keeps insertion order; the same map instance is passed on every post.
     */
    private val sExtraInfo: MutableMap<String, String> = LinkedHashMap()

    /**
     * A failed lookup leaves the flag false, so the reflective lookup and its error log repeat on
     * every later call.
     */
    private fun checkCrashInSightIsValid(): Boolean {
        if (isCrashInsightSDKValid) return true

        try {
            sCrashReportClass = Reflect.onClass(CLASS_FULL_NAME_CRASH_REPORT).get()
            if (sCrashReportClass != null) {
                isCrashInsightSDKValid = true
                return true
            } else {
                _logger.error("check CrashInsight error, please check the crashinsight version!.")
            }
        } catch (e: Throwable) {
            _logger.error("check CrashInsight exception, maybe the app haven't intergrated it!.")
        }

        return false
    }

    /**
     * Prints the trace into an in-memory writer and returns its text. It returns "" if printing
     * throws, so a post still goes out without the trace.
     */
    private fun getStackTrace(throwable: Throwable): String {
        return try {
            StringWriter().use { sw ->
                PrintWriter(sw).use { pw ->
                    throwable.printStackTrace(pw)
                    sw.toString()
                }
            }
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Does nothing when the SDK class cannot be found. Failures inside the reflective call are
     * logged and swallowed, so reporting never throws to the caller.
     */
    fun postInnerException(throwable: Throwable) {
        if (!checkCrashInSightIsValid()) return

        try {
            Reflect.onClass(sCrashReportClass)
                .call(
                    METHOD_NAME_POST_EXCEPTION,
                    4,
                    throwable.javaClass.name,
                    throwable.toString(),
                    getStackTrace(throwable),
                    sExtraInfo
                )
        } catch (e: Throwable) {
            _logger.error("use CrashInsight postException error.")
        }
    }
}
