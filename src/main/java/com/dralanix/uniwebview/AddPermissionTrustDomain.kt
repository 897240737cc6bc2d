/*
 * Adds one domain to the container web view's permission trust domains.
 */
package com.dralanix.uniwebview

class AddPermissionTrustDomain(private val domain: String) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.addPermissionTrustDomain(domain)
    }
}
