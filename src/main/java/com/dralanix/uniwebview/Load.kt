/*
 * Loads a URL in the container's web view.
 */
package com.dralanix.uniwebview

class Load(private val url: String?) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        val url = this.url
        // A null URL is replaced by an empty string, so loadUrl always gets a non-null argument.
        if (url == null) {
            container.webView.loadUrl("")
        } else {
            container.webView.loadUrl(url)
        }
    }
}
