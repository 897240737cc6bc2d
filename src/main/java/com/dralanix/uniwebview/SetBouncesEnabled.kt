/*
 * Turns the flag into the web view's over-scroll mode, so true gives OVER_SCROLL_ALWAYS and false
 * gives OVER_SCROLL_NEVER.
 */
package com.dralanix.uniwebview

import android.view.View

internal class SetBouncesEnabled(val flag: Boolean): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.webView.setOverScrollMode(if (flag) View.OVER_SCROLL_ALWAYS else View.OVER_SCROLL_NEVER)
    }
}
