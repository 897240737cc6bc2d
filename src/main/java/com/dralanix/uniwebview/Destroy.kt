/*
 * Removes the container by calling its remove method; the object itself holds no state.
 */
package com.dralanix.uniwebview

object Destroy: (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.remove()
    }
}
