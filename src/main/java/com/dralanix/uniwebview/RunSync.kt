/*
 * Runs a function that returns a value on a container, puts its result in a shared reference, then
 * counts down a latch so a waiting thread can go on.
 */
package com.dralanix.uniwebview

import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

internal class RunSync(val value: Ref.ObjectRef<Any?>, val runner:(UniWebViewContainer) -> Any, val latch: CountDownLatch): (UniWebViewContainer) -> Unit {
    override fun invoke(container: UniWebViewContainer) {
        // The result is stored before countDown, so a thread released by the latch can read it.
        value.element = runner(container)
        latch.countDown()
    }
}
