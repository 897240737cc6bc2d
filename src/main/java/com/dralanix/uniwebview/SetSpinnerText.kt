/*
 * Passes the text to the container's setLoadingText when run.
 */
package com.dralanix.uniwebview

internal class SetSpinnerText(val text: String): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.setLoadingText(text)
    }
}
