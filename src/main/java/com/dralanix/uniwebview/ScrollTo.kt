/*
 * Scrolls the container's web view to point x, y, with or without animation as requested.
 */
package com.dralanix.uniwebview

internal class ScrollTo(
        val x: Int, val y: Int, val animated: Boolean
    ): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.scrollTo(x, y, animated)
    }
}
