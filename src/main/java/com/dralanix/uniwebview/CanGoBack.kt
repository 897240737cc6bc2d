/*
 * Reports whether the container's web view can go back, counting popup web views.
 */
package com.dralanix.uniwebview

object CanGoBack : (UniWebViewContainer) -> Boolean {
    override fun invoke(container: UniWebViewContainer): Boolean {
        return container.webView.canGoBackWithPopupWebView()
    }
}
