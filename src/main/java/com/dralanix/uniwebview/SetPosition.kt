/*
 * Forwards the x and y coordinates to the container's setPosition.
 */
package com.dralanix.uniwebview

internal class SetPosition(val x: Int, val y: Int): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.setPosition(x, y)
    }
}
