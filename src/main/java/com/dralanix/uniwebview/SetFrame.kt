/*
 * Forwards x, y, width and height together to the container's setFrame in one call.
 */
package com.dralanix.uniwebview

internal class SetFrame(val x: Int, val y: Int, val width: Int, val height: Int): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.setFrame(x, y, width, height)
    }
}
