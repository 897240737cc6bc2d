/*
 * Passes the flag to the container web view's setAllowHTTPAuthPopUpWindow when the command runs.
 */
package com.dralanix.uniwebview

internal class SetAllowHTTPAuthPopUpWindow(val flag: Boolean): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.setAllowHTTPAuthPopUpWindow(flag)
    }
}
