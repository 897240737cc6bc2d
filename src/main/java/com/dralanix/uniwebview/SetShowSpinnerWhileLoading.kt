/*
 * Passes the show flag to the container's setShowLoadingDialogWhileLoading when run.
 */
package com.dralanix.uniwebview

internal class SetShowSpinnerWhileLoading(val show: Boolean): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.setShowLoadingDialogWhileLoading(show)
    }
}
