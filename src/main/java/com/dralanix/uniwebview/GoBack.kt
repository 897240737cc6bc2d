/*
 * Goes back through the web view's generalGoBack, counting popup views.
 */
package com.dralanix.uniwebview

object GoBack: (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.generalGoBack()
    }
}
