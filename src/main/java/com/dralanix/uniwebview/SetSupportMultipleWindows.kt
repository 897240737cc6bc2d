/*
 * A singleton command that takes no flag and always turns on multiple-window support in the
 * container web view's settings.
 */
package com.dralanix.uniwebview

internal object SetSupportMultipleWindows: (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.settings.setSupportMultipleWindows(true)
    }
}
