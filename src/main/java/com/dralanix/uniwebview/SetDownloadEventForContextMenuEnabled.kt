/*
 * Passes the enabled flag to the web view's setSendDownloadEventForContextMenu when run on a
 * container.
 */
package com.dralanix.uniwebview

internal class SetDownloadEventForContextMenuEnabled (val enabled: Boolean) : (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.setSendDownloadEventForContextMenu(this.enabled)
    }
}
