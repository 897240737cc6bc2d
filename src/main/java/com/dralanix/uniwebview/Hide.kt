/*
 * Hides the container by calling show with false, and returns show's result to the caller.
 */
package com.dralanix.uniwebview

/**
 * The fade, edge, duration and identifier arguments are passed straight through to container.show.
 */
class Hide(private val fade: Boolean, private val edge: Int, private val duration: Float, private val identifier: String): (UniWebViewContainer) -> Boolean {
    override fun invoke(container: UniWebViewContainer): Boolean {
        return container.show(false, fade, edge, duration, identifier)
    }
}
