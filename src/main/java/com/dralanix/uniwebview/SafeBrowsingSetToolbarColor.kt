/*
 * Looks up the safe-browsing instance with this name and sets its toolbar color from red, green
 * and blue, or does nothing if there is none.
 */
package com.dralanix.uniwebview

internal class SafeBrowsingSetToolbarColor(val name: String, val red: Float, val green: Float, val blue: Float): () -> Unit {
    override fun invoke() {
        val safeBrowsing = SafeBrowsingManager.instance.getUniWebViewSafeBrowsing(name) ?: return
        safeBrowsing.setToolbarColor(red, green, blue)
    }
}
