package com.lanrodex.sdk.jni;

/**
 * Audio processing modes, numbered as the native side numbers them.
 */
public enum VxaAudioProcessingMode {
  Normal(0),
  Voice(1);

  public final int swigValue() {
    return swigValue;
  }

  @Override
  public String toString() {
    return name();
  }

  public static VxaAudioProcessingMode swigToEnum(int swigValue) {
    for (VxaAudioProcessingMode mode : VxaAudioProcessingMode.values()) {
      if (mode.swigValue == swigValue) {
        return mode;
      }
    }
    throw new IllegalArgumentException("No enum " + VxaAudioProcessingMode.class + " with value " + swigValue);
  }

  VxaAudioProcessingMode(int swigValue) {
    this.swigValue = swigValue;
  }

  private final int swigValue;
}
