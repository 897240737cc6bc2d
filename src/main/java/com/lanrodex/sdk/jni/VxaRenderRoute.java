package com.lanrodex.sdk.jni;

/**
 * Audio output routes, numbered as the native side numbers them (Unknown = 0).
 */
public enum VxaRenderRoute {
  Unknown(0),
  Earpiece,
  Speakerphone,
  Wired,
  BluetoothSCO,
  BluetoothA2DP,
  USB,
  HDMI,
  BLEHeadset,
  BLEHeadphone;

  public final int swigValue() {
    return swigValue;
  }

  @Override
  public String toString() {
    return name();
  }

  public static VxaRenderRoute swigToEnum(int swigValue) {
    for (VxaRenderRoute route : VxaRenderRoute.values()) {
      if (route.swigValue == swigValue) {
        return route;
      }
    }
    throw new IllegalArgumentException("No enum " + VxaRenderRoute.class + " with value " + swigValue);
  }

  VxaRenderRoute() {
    this.swigValue = SwigNext.next++;
  }

  VxaRenderRoute(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue + 1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
