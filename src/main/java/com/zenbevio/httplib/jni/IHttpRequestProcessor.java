/*
 * Wraps a native HTTP request processor as a SWIG director, letting native code call back into
 * Java subclasses. The no-argument constructor creates and owns the native object, then connects
 * this object as its director. Each operation forwards the pointer and this object to directorJNI;
 * delete frees the native side at most once while owned, with finalize as a fallback.
 */
package com.zenbevio.httplib.jni;

public class IHttpRequestProcessor {
  /**
   * Native object address; 0 once deleted or never set.
   */
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected IHttpRequestProcessor(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Yields 0 for null, letting callers pass an absent processor.
   */
  protected static long getCPtr(IHttpRequestProcessor obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // Zeroing the pointer afterwards makes repeated calls, including the one from finalize, do
    // nothing.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        directorJNI.delete_IHttpRequestProcessor(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Drops ownership first, so only the Java pointer is cleared and the native object is left
   * alone.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    // Hands ownership to native code; after this, delete no longer frees the object.
    directorJNI.IHttpRequestProcessor_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    directorJNI.IHttpRequestProcessor_change_ownership(this, swigCPtr, true);
  }

  public IHttpRequestProcessor() {
    this(directorJNI.new_IHttpRequestProcessor(), true);
    // Connecting must come after the pointer is stored, since it passes swigCPtr.
    directorJNI.IHttpRequestProcessor_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public int makeHeaderContainer() {
    // A subclass gets the SwigExplicit call, which runs the native base implementation instead of
    // dispatching back into Java overrides.
    if (getClass() == IHttpRequestProcessor.class) return directorJNI.IHttpRequestProcessor_makeHeaderContainer(swigCPtr, this); else return directorJNI.IHttpRequestProcessor_makeHeaderContainerSwigExplicitIHttpRequestProcessor(swigCPtr, this);
  }

  public boolean setHeader(int headerContainerId, byte[] k, byte[] v) {
    if (getClass() == IHttpRequestProcessor.class) return directorJNI.IHttpRequestProcessor_setHeader(swigCPtr, this, headerContainerId, k, v); else return directorJNI.IHttpRequestProcessor_setHeaderSwigExplicitIHttpRequestProcessor(swigCPtr, this, headerContainerId, k, v);
  }

  public int process(int requestId, byte[] url, byte[] host, int port, byte[] content, byte[] content_type, int headerContainerId, byte[] method, int timeout, int[] responseHeaderContainerId, byte[][] responsesResult, byte[][] responseHeaders) {
    if (getClass() == IHttpRequestProcessor.class) return directorJNI.IHttpRequestProcessor_process(swigCPtr, this, requestId, url, host, port, content, content_type, headerContainerId, method, timeout, responseHeaderContainerId, responsesResult, responseHeaders); else return directorJNI.IHttpRequestProcessor_processSwigExplicitIHttpRequestProcessor(swigCPtr, this, requestId, url, host, port, content, content_type, headerContainerId, method, timeout, responseHeaderContainerId, responsesResult, responseHeaders);
  }

  public boolean cancel(int requestId) {
    if (getClass() == IHttpRequestProcessor.class) return directorJNI.IHttpRequestProcessor_cancel(swigCPtr, this, requestId); else return directorJNI.IHttpRequestProcessor_cancelSwigExplicitIHttpRequestProcessor(swigCPtr, this, requestId);
  }

  public boolean reuse(int headerContainerId) {
    if (getClass() == IHttpRequestProcessor.class) return directorJNI.IHttpRequestProcessor_reuse(swigCPtr, this, headerContainerId); else return directorJNI.IHttpRequestProcessor_reuseSwigExplicitIHttpRequestProcessor(swigCPtr, this, headerContainerId);
  }

}
