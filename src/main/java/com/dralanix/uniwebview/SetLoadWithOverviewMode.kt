/*
 * Sets the web view settings' loadWithOverviewMode to the stored flag on each run.
 */
package com.dralanix.uniwebview

internal class SetLoadWithOverviewMode(val flag: Boolean): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.settings.loadWithOverviewMode = flag
    }
}
