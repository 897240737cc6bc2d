package com.pelronix.embedded;

/**
 * Level of a log line; the ordinal crosses JNI.
 */
public enum EPxLogLevelType {
    EPxLogLevelLog,
    EPxLogLevelWarn,
    EPxLogLevelError,
    EPxLogLevelDebug
}
