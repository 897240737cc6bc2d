/*
 * Passes the flag to the web view settings' setAllowFileAccessFromFileURLs when run on a
 * container.
 */
package com.dralanix.uniwebview

internal class SetAllowFileAccessFromFileURLs(val flag: Boolean): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.settings.setAllowFileAccessFromFileURLs(flag)
    }
}
