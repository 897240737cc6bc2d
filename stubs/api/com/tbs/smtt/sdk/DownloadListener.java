// Stand-in for the X5 web engine's DownloadListener (com.tbs.smtt), the same as android.webkit.DownloadListener.
package com.tbs.smtt.sdk;

public interface DownloadListener extends android.webkit.DownloadListener {
}
