/*
 * Hides the container like Hide does, but drops show's result and returns Unit.
 */
package com.dralanix.uniwebview

/**
 * It makes the same show call as Hide, so the two differ only in their return type.
 */
class HideAsync(private val fade: Boolean, private val edge: Int, private val duration: Float, private val identifier: String): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.show(false, fade, edge, duration, identifier)
    }
}
