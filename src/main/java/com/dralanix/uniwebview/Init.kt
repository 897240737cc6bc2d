/*
 * Creates a named container on Unity's current activity, adds it, then sets its frame.
 */
package com.dralanix.uniwebview

import com.unity3d.player.UnityPlayer

class Init(private val name: String, private val x: Int, private val y: Int, private val width: Int, private val height: Int): () -> Unit {
    override fun invoke() {
        // Each call builds a new container with a new DefaultMessageSender.
        UniWebViewContainer(UnityPlayer.currentActivity, name, DefaultMessageSender()).apply {
            add()
            // The this@Init qualifier makes these arguments Init's own fields, not same-named
            // members of the apply receiver.
            setFrame(this@Init.x, this@Init.y, this@Init.width, this@Init.height)
        }
    }
}
