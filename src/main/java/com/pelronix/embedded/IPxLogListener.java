package com.pelronix.embedded;

/**
 * Takes the engine's log lines in place of logcat while registered with PxLog.
 */
public interface IPxLogListener {
    void LogOutPut(EPxLogGroupType group, EPxLogLevelType level, String text);
}
