/*
 * Reports whether the container's web view can go forward, counting popup web views.
 */
package com.dralanix.uniwebview

object CanGoForward : (UniWebViewContainer) -> Boolean {
    override fun invoke(container: UniWebViewContainer): Boolean {
        return container.webView.canGoForwardWithPopupWebView()
    }
}
