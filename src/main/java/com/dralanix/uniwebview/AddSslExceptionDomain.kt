/*
 * Adds one domain to the container web view's SSL exception domains.
 */
package com.dralanix.uniwebview

class AddSslExceptionDomain(private val domain: String) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.addSslExceptionDomain(domain)
    }
}
