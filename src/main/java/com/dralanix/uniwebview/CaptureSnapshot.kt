/*
 * Has the container capture a snapshot of itself under the given file name.
 */
package com.dralanix.uniwebview

class CaptureSnapshot(private val fileName: String): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        container.captureSnapshot(fileName)
    }
}
