/*
 * Wraps a native URL encoder and decoder as a SWIG director, with the same ownership and delete
 * rules as the request processor wrapper. Byte arrays go to directorJNI together with the native
 * pointer and this object.
 */
package com.zenbevio.httplib.jni;

public class IHttpUrl {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected IHttpUrl(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Null maps to pointer 0 for callers such as Services.Initialize.
   */
  protected static long getCPtr(IHttpUrl obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        directorJNI.delete_IHttpUrl(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    directorJNI.IHttpUrl_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    directorJNI.IHttpUrl_change_ownership(this, swigCPtr, true);
  }

  /**
   * Creates and owns the native object, then registers this instance so native calls reach Java
   * overrides.
   */
  public IHttpUrl() {
    this(directorJNI.new_IHttpUrl(), true);
    directorJNI.IHttpUrl_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public byte[] urlEncode(byte[] content) {
    // Subclasses take the explicit variant, so calling super reaches the native base code rather
    // than recursing.
    if (getClass() == IHttpUrl.class) return directorJNI.IHttpUrl_urlEncode(swigCPtr, this, content); else return directorJNI.IHttpUrl_urlEncodeSwigExplicitIHttpUrl(swigCPtr, this, content);
  }

  public byte[] urlDecode(byte[] content) {
    if (getClass() == IHttpUrl.class) return directorJNI.IHttpUrl_urlDecode(swigCPtr, this, content); else return directorJNI.IHttpUrl_urlDecodeSwigExplicitIHttpUrl(swigCPtr, this, content);
  }

}
