package com.pelronix.embedded;

/**
 * Where a log line comes from; the ordinal crosses JNI.
 */
public enum EPxLogGroupType {
    EPxLogGroupCore,
    EPxLogGroupScript,
    EPxLogGroupJni,
    EPxLogGroupJava
}
