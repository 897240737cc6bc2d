package com.pelronix.embedded;

/**
 * How a page asks its window to change; the ordinal crosses JNI.
 */
public enum EPxTransformType {
    EPxTransformTypeNone,
    EPxTransformTypeMove,
    EPxTransformTypeResize
}
