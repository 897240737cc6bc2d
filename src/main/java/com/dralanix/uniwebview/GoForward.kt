/*
 * Goes forward through the web view's generalGoForward, counting popup views.
 */
package com.dralanix.uniwebview

object GoForward: (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.generalGoForward()
    }
}
