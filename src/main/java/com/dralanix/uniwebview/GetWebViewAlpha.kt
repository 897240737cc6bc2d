/*
 * Returns the container's alpha, not a value read from its web view.
 */
package com.dralanix.uniwebview

object GetWebViewAlpha: (UniWebViewContainer) -> Float {
    override fun invoke(container: UniWebViewContainer): Float {
        return container.alpha
    }
}
