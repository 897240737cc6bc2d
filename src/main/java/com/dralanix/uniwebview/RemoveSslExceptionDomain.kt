/*
 * Runs on a container and passes the stored domain to its web view's removeSslExceptionDomain.
 */
package com.dralanix.uniwebview

internal class RemoveSslExceptionDomain(val domain: String): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.removeSslExceptionDomain(domain)
    }
}
