/*
 * Evaluates a JavaScript string in the container's web view, tagged with an identifier.
 */
package com.dralanix.uniwebview

class EvaluateJavaScript(private val jsString: String, private val identifier: String) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.evaluateJavaScript(jsString, identifier)
    }
}
