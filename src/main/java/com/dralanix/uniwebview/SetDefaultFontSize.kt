/*
 * Forwards the integer size to the web view's setDefaultFontSize.
 */
package com.dralanix.uniwebview

internal class SetDefaultFontSize(val size: Int): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.setDefaultFontSize(size)
    }
}
