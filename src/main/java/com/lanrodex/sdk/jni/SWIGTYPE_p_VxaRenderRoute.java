package com.lanrodex.sdk.jni;

/**
 * Opaque handle of a native VxaRenderRoute array.
 */
public class SWIGTYPE_p_VxaRenderRoute {
  private transient long swigCPtr;

  protected SWIGTYPE_p_VxaRenderRoute(long cPtr, @SuppressWarnings("unused") boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SWIGTYPE_p_VxaRenderRoute obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
