/*
 * Sets the web view's allowFileAccess setting to the stored flag when run on a container.
 */
package com.dralanix.uniwebview

internal class SetAllowFileAccess(val flag: Boolean): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.settings.allowFileAccess = flag
    }
}
