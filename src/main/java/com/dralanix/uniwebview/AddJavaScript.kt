/*
 * Adds a JavaScript string to the container's web view under the given identifier, as a command
 * object applied to a container.
 */
package com.dralanix.uniwebview

class AddJavaScript(private val jsString: String, private val identifier: String) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.addJavaScript(jsString, identifier)
    }
}
