/*
 * Routes Java-side log text either to the registered IPxLogListener objects or, when none is
 * registered, to android.util.Log under one fixed tag, and forwards the enable and filter switches
 * to the native layer through PxEmbedNative. OutPutLog is the single gate: it checks the global
 * Java switch, then a per-group bit and a per-level bit held in two int masks. Both masks start at
 * -1, so every group and level passes until a SwitchJniLog call clears its bit. Debug, Log, Warn
 * and Error all log under EPxLogGroupJava. The listener list is shared static state guarded by its
 * own monitor.
 */
package com.pelronix.embedded;

import android.util.Log;

import com.pelronix.embedded.Native.PxEmbedNative;

import java.util.ArrayList;

public class PxLog {
    /*
     * 函数说明：Log输入接口
     * 0. void EnableJavaLog(boolean bFlag)			- 设置是否启用android java log
     * 1. void EnableJniLog(boolean bFlag)			- 设置是否启用log
     * 2. void EnableJniLogToJava(boolean bFlag)	- 将Jni Log输出到Java层
     * 3. void SwitchJniLogGroup(EPxLogGroupType group, boolean bFlag)	- 设置是否启用指定类别的log
     * 4. void SwitchJniLogType(EPxLogLevelType type, boolean bFlag)	- 设置是否启用指定类别的log
     *        type=
     *              EPxLogLevelDebug
     *              EPxLogLevelLog
     *              EPxLogLevelWarn
     *              EPxLogLevelError
     * 5. bool OutPutLog(EPxLogGroupType group, EPxLogLevelType type, String text)	- 输出Log
     * 6. void Debug(String text)	- Debug信息
     * 7. void Log(String text)
     * 8. void Warn(String text)
     * 9. void Error(String text)
     */
    private static ArrayList<IPxLogListener> gArrayLogListener = new ArrayList<>();
    private static String gStrLogTag = "[PelroNix Embedded Java]";

    /**
     * Checked first by OutPutLog; false drops every Java-side message, listeners included, and
     * leaves the native switches as they are.
     */
    private static boolean gBeOpenJavaLog = true;
    /**
     * Bit n enables the group whose ordinal is n; -1 sets every bit, so all groups pass until one
     * is switched off.
     */
    private static int gIntSwitchGroup = -1;
    /**
     * Same scheme as gIntSwitchGroup, keyed by the level's ordinal.
     */
    private static int gIntSwitchType = -1;


    /**
     * Formats text as "[group][level] text", e.g. "[EPxLogGroupJava][EPxLogLevelWarn] low memory",
     * and maps the level to Log.d, Log.w or Log.e, with EPxLogLevelLog and any other level going
     * to Log.i.
     */
    private static void DefaultOutPutLog(final EPxLogGroupType group, final EPxLogLevelType emLogLevel, final String text) {
        final String msg = "[" + group.toString() + "]"
                + "[" + emLogLevel.toString() + "]" + " " + text;

        if (PxEmbedNative.IsInMainThread()) {
            switch (emLogLevel) {
                case EPxLogLevelDebug:
                    Log.d(gStrLogTag, msg);
                    break;
                case EPxLogLevelWarn:
                    Log.w(gStrLogTag, msg);
                    break;
                case EPxLogLevelError:
                    Log.e(gStrLogTag, msg);
                    break;
                case EPxLogLevelLog:
                default:
                    Log.i(gStrLogTag, msg);
                    break;
            }
        } else {
            // Off the main thread the same switch is posted to the main thread through
            // PxEmbedNative, so the write may happen after this method has returned.
            PxEmbedNative.CallInMainThread(new PxEmbedNative.PxMainCall() {
                @Override
                public void CallInMainUI() {
                    switch (emLogLevel) {
                        case EPxLogLevelDebug:
                            Log.d(gStrLogTag, msg);
                            break;
                        case EPxLogLevelWarn:
                            Log.w(gStrLogTag, msg);
                            break;
                        case EPxLogLevelError:
                            Log.e(gStrLogTag, msg);
                            break;
                        case EPxLogLevelLog:
                        default:
                            Log.i(gStrLogTag, msg);
                            break;
                    }
                }
            });
        }
    }

    private static void CallLogListener(EPxLogGroupType group, EPxLogLevelType level, String text) {
        ArrayList<IPxLogListener> listenerArray = null;
        // Snapshot the list under the lock, then call the listeners outside it, so a listener can
        // add or remove listeners during its callback without a ConcurrentModificationException
        // and without blocking other threads' Add or Remove.
        synchronized (gArrayLogListener) {
            listenerArray = new ArrayList<>(gArrayLogListener);
        }
        for (int nNdx = 0; nNdx < listenerArray.size(); nNdx++) {
            IPxLogListener temp = listenerArray.get(nNdx);
            temp.LogOutPut(group, level, text);
        }
    }

    /**
     * Duplicates are kept, so a listener added twice is called twice per message; the argument is
     * returned so the caller can keep it for RemoveLogListener.
     */
    static public IPxLogListener AddLogListener(IPxLogListener logListener) {
        synchronized (gArrayLogListener) {
            gArrayLogListener.add(logListener);
            return logListener;
        }
    }

    /**
     * ArrayList.remove drops only the first matching entry; once the last listener is gone,
     * OutPutLog falls back to android.util.Log.
     */
    static public void RemoveLogListener(IPxLogListener logListener) {
        synchronized (gArrayLogListener) {
            gArrayLogListener.remove(logListener);
        }
    }

    static public void EnableJavaLog(boolean bFlag) {
        gBeOpenJavaLog = bFlag;
    }

    static public void EnableJniLog(boolean bFlag) {
        PxEmbedNative.EnableJniLog(bFlag);

    }

    static public void EnableJniLogToJava(boolean bFlag) {
        PxEmbedNative.EnableJniLogToJava(bFlag);
    }

    /**
     * Forwards to native and mirrors the bit in gIntSwitchGroup so OutPutLog filters Java messages
     * the same way, e.g. switching off a group with ordinal 2 clears bit 4: -1 & ~4 = -5, and -5 &
     * 4 is 0, so that group is then rejected.
     */
    static public void SwitchJniLogGroup(EPxLogGroupType group, boolean bFlag) {
        PxEmbedNative.SwitchJniLogGroup(group, bFlag);
        if (bFlag) {
            gIntSwitchGroup |= (1 << group.ordinal());
        } else {
            gIntSwitchGroup &= (~(1 << group.ordinal()));
        }
    }

    /**
     * Same as SwitchJniLogGroup, applied to levels in gIntSwitchType.
     */
    static public void SwitchJniLogType(EPxLogLevelType type, boolean bFlag) {
        PxEmbedNative.SwitchJniLogType(type, bFlag);
        if (bFlag) {
            gIntSwitchType |= (1 << type.ordinal());
        } else {
            gIntSwitchType &= (~(1 << type.ordinal()));
        }
    }

    /**
     * Returns true only when the message passed the Java switch and both masks and was handed on
     * for output.
     */
    static public boolean OutPutLog(EPxLogGroupType group, EPxLogLevelType type, String text) {
        if (gBeOpenJavaLog == false) return false;

        if ((gIntSwitchGroup & (1 << group.ordinal())) <= 0) {
            return false;
        }

        if ((gIntSwitchType & (1 << type.ordinal())) <= 0) {
            return false;
        }

        // Listeners replace the default Log output rather than adding to it.
        if (gArrayLogListener.size() > 0) {
            CallLogListener(group, type, text);
        } else {
            DefaultOutPutLog(group, type, text);
        }
        return true;
    }

    static public void Debug(String text) {
        OutPutLog(EPxLogGroupType.EPxLogGroupJava, EPxLogLevelType.EPxLogLevelDebug, text);
    }

    static public void Log(String text) {
        OutPutLog(EPxLogGroupType.EPxLogGroupJava, EPxLogLevelType.EPxLogLevelLog, text);
    }

    static public void Warn(String text) {
        OutPutLog(EPxLogGroupType.EPxLogGroupJava, EPxLogLevelType.EPxLogLevelWarn, text);
    }

    static public void Error(String text) {
        OutPutLog(EPxLogGroupType.EPxLogGroupJava, EPxLogLevelType.EPxLogLevelError, text);
    }
}
