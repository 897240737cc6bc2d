/*
 * Turns the web view's horizontal scroll bar on or off according to the flag.
 */
package com.dralanix.uniwebview

internal class SetHorizontalScrollBarEnabled(val flag: Boolean): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.isHorizontalScrollBarEnabled = flag
    }
}
