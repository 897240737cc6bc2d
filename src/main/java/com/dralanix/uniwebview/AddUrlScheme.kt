/*
 * Adds one URL scheme to the container's web view.
 */
package com.dralanix.uniwebview

class AddUrlScheme(private val scheme: String) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.addUrlScheme(scheme)
    }
}
