/*
 * Forwards the four color parts, red, green, blue and alpha, to the container's setBackgroundColor
 * in one call.
 */
package com.dralanix.uniwebview

internal class SetBackgroundColor(val red: Float, val green: Float, val blue: Float, val alpha: Float): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.setBackgroundColor(red, green, blue, alpha)
    }
}
