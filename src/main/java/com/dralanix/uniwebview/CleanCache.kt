/*
 * Clears the container web view's cache. It always passes true.
 */
package com.dralanix.uniwebview

object CleanCache: (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.clearCache(true)
    }
}
