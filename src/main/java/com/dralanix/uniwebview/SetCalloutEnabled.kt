/*
 * Passes the flag to the container web view's setCalloutEnabled when run.
 */
package com.dralanix.uniwebview

internal class SetCalloutEnabled(val flag: Boolean): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.setCalloutEnabled(flag)
    }
}
