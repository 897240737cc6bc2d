/*
 * Shows the safe-browsing instance registered under the name, or does nothing if none is found.
 */
package com.dralanix.uniwebview

internal class SafeBrowsingShow(val name: String): () -> Unit {
    override fun invoke() {
        val safeBrowsing = SafeBrowsingManager.instance.getUniWebViewSafeBrowsing(name) ?: return
        safeBrowsing.show()
    }
}
