package com.dralanix.uniwebview

/** The custom-tab pages by name. */
class SafeBrowsingManager {
    private val safeBrowsings = HashMap<String, UniWebViewSafeBrowsing>()

    fun getUniWebViewSafeBrowsing(name: String): UniWebViewSafeBrowsing? = safeBrowsings[name]

    fun setUniWebViewSafeBrowsing(name: String, safeBrowsing: UniWebViewSafeBrowsing) {
        safeBrowsings[name] = safeBrowsing
    }

    companion object {
        val instance = SafeBrowsingManager()
    }
}
