package com.lanrodex.sdk.jni;

/**
 * The native voice SDK's functions that the Java audio listeners call.
 */
public class androidsdk {
  public static SWIGTYPE_p_VxaRenderRoute new_vxaRenderRouteArray(int nelements) {
    long cPtr = androidsdkJNI.new_vxaRenderRouteArray(nelements);
    return (cPtr == 0) ? null : new SWIGTYPE_p_VxaRenderRoute(cPtr, false);
  }

  public static void vxaRenderRouteArray_setitem(SWIGTYPE_p_VxaRenderRoute ary, int index, VxaRenderRoute value) {
    androidsdkJNI.vxaRenderRouteArray_setitem(SWIGTYPE_p_VxaRenderRoute.getCPtr(ary), index, value.swigValue());
  }

  public static void vxa_notify_audio_route_changed(SWIGTYPE_p_VxaRenderRoute routes, int count) {
    androidsdkJNI.vxa_notify_audio_route_changed(SWIGTYPE_p_VxaRenderRoute.getCPtr(routes), count);
  }

  public static void vxa_set_downmix_for_speakerphone_enabled(boolean enabled) {
    androidsdkJNI.vxa_set_downmix_for_speakerphone_enabled(enabled);
  }

  public static boolean vxa_get_mobile_recording_conflicts_avoidance_enabled() {
    return androidsdkJNI.vxa_get_mobile_recording_conflicts_avoidance_enabled();
  }

  public static boolean vxa_is_recording_audio() {
    return androidsdkJNI.vxa_is_recording_audio();
  }

  public static void vxa_recover_from_audio_interruption() {
    androidsdkJNI.vxa_recover_from_audio_interruption();
  }

  public static VxaRenderRoute vxa_get_current_render_route() {
    return VxaRenderRoute.swigToEnum(androidsdkJNI.vxa_get_current_render_route());
  }
}
