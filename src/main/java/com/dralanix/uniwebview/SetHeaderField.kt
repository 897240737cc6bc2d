/*
 * Passes one key and value pair to the container web view's setHeader.
 */
package com.dralanix.uniwebview

internal class SetHeaderField(val key: String, val value: String): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.setHeader(key, value)
    }
}
