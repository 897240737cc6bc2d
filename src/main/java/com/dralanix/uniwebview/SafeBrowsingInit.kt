/*
 * Creates a UniWebViewSafeBrowsing for Unity's current activity under the given name, and a null
 * url is replaced by an empty string.
 */
package com.dralanix.uniwebview

import com.unity3d.player.UnityPlayer

internal class SafeBrowsingInit(val url: String?, val name: String): () -> Unit {
    override fun invoke() {
        val activity = UnityPlayer.currentActivity
        UniWebViewSafeBrowsing(activity, name, url ?: "", DefaultMessageSender())
    }
}
