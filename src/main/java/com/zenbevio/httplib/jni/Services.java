/*
 * Wraps a native Services object and forwards a URL helper and a request processor to its static
 * Initialize.
 */
package com.zenbevio.httplib.jni;

public class Services {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Services(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Services obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * While owned, clears ownership and throws without resetting the pointer, so only a second call
   * zeroes it.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        throw new UnsupportedOperationException("C++ destructor does not have public access");
      }
      swigCPtr = 0;
    }
  }

  public static void Initialize(IHttpUrl http_url, IHttpRequestProcessor request_processor) {
    // Each wrapper is passed both as its native pointer, 0 for null, and as the Java object.
    directorJNI.Services_Initialize(IHttpUrl.getCPtr(http_url), http_url, IHttpRequestProcessor.getCPtr(request_processor), request_processor);
  }

  public Services() {
    this(directorJNI.new_Services(), true);
  }

}
