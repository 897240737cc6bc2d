/*
 * Clears stored HTTP authentication credentials for one host and realm, using Unity's current
 * activity.
 */
package com.dralanix.uniwebview

import com.unity3d.player.UnityPlayer

/**
 * Takes no container, because it calls a static UniWebView method rather than acting on one view.
 */
class ClearHttpAuthUsernamePassword(private val host: String, private val realm: String): () -> Unit {
    override fun invoke() {
        UniWebView.clearHttpAuthUsernamePassword(UnityPlayer.currentActivity, host, realm)
    }
}
