/*
 * Runs on a container and passes the stored scheme to its web view's removeUrlScheme.
 */
package com.dralanix.uniwebview

internal class RemoveUrlScheme(val scheme: String): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.removeUrlScheme(scheme)
    }
}
