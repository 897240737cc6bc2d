/*
 * Reloads the container's web view.
 */
package com.dralanix.uniwebview

object Reload: (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.reload()
    }
}
