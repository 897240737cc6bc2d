/*
 * Removes one domain from the web view's permission trust domains. It is the counterpart of
 * AddPermissionTrustDomain.
 */
package com.dralanix.uniwebview

class RemovePermissionTrustDomain(private val domain: String) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.removePermissionTrustDomain(domain)
    }
}
