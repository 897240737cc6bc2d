// Stand-in for the X5 web engine's ValueCallback (com.tbs.smtt), the same as android.webkit.ValueCallback.
package com.tbs.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
