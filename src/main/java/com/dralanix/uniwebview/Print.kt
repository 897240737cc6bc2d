/*
 * Calls print on the container's web view.
 */
package com.dralanix.uniwebview

object Print : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.print()
    }
}
