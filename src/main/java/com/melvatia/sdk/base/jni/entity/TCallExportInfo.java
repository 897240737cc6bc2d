package com.melvatia.sdk.base.jni.entity;

/**
 * The accelerator's export information; the native side fills none here.
 */
public class TCallExportInfo {
}
