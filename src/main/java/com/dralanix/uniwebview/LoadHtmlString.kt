/*
 * Loads an HTML string into the web view against the given base URL.
 */
package com.dralanix.uniwebview

class LoadHtmlString(private val html: String, private val baseUrl: String) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.loadHTMLString(html, baseUrl)
    }
}
