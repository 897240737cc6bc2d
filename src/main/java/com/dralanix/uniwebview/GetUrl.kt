/*
 * Returns the web view's current URL, which may be null.
 */
package com.dralanix.uniwebview

object GetUrl: (UniWebViewContainer) -> String? {
    override fun invoke(container: UniWebViewContainer): String? {
        return container.webView.url
    }
}
