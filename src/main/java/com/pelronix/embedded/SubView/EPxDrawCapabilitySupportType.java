package com.pelronix.embedded.SubView;

/**
 * A kind of drawing the engine may ask the canvas to do; the ordinal crosses JNI.
 */
public enum EPxDrawCapabilitySupportType {
    EPxDrawCapabilitySupportTypeText,
    EPxDrawCapabilitySupportTypeRect,
    EPxDrawCapabilitySupportTypeImage,
    EPxDrawCapabilitySupportTypeFillRect,
    EPxDrawCapabilitySupportTypeLine,
    EPxDrawCapabilitySupportTypeClip,
    EPxDrawCapabilitySupportTypeSlot,
    EPxDrawCapabilitySupportTypeCanvas
}
