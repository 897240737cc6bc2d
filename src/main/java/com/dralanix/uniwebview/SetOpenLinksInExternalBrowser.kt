/*
 * Passes the flag to the container web view's setOpenLinksInExternalBrowser when the command runs.
 */
package com.dralanix.uniwebview

internal class SetOpenLinksInExternalBrowser(val flag: Boolean): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.setOpenLinksInExternalBrowser(flag)
    }
}
