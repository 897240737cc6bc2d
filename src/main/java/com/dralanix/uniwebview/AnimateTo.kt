/*
 * Moves and resizes the container toward the given frame over a duration and after a delay, tagged
 * with an identifier.
 */
package com.dralanix.uniwebview

class AnimateTo(private val x: Int, private val y: Int, private val width: Int, private val height: Int,
                private val duration: Float, private val delay: Float, private val identifier: String): (UniWebViewContainer) -> Boolean {
    override fun invoke(container: UniWebViewContainer): Boolean {
        // Returns the container's own result from animateTo unchanged.
        return container.animateTo(x, y, width, height, duration, delay, identifier)
    }
}
