/*
 * Asks UniWebViewSafeBrowsing whether safe browsing is supported for Unity's current activity.
 */
package com.dralanix.uniwebview

import com.unity3d.player.UnityPlayer

object IsSafeBrowsingSupported: () -> Boolean {
    override fun invoke(): Boolean {
        return UniWebViewSafeBrowsing.isSafeBrowsingSupported(UnityPlayer.currentActivity)
    }
}
