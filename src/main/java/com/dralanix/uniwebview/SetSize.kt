/*
 * Forwards width and height to the container's setSize when run.
 */
package com.dralanix.uniwebview

internal class SetSize(val width: Int, val height: Int): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.setSize(width, height)
    }
}
