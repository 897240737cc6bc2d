package com.dralanix.uniwebview

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

/**
 * Where the engine hands the commands it constructs: a `() -> R` runs as it is, a `(UniWebViewContainer) -> R`
 * against the container of the given name, both on the UI thread.
 */
object UniWebViewDispatcher {
    private const val TAG = "UniWebView"
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun run(name: String?, command: Any) {
        handler.post { execute(name, command) }
    }

    /** Runs the command on the UI thread (inline when already there) and returns its value; null without a container. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun runSync(name: String?, command: Any): Any? {
        val value = Ref.ObjectRef<Any?>()
        val latch = CountDownLatch(1)
        val getter: () -> Unit = { value.element = (command as () -> Any?)() }
        val task: Any = if (command is Function0<*>) getter else RunSync(value, command as (UniWebViewContainer) -> Any, latch)
        val job = Runnable {
            execute(name, task)
            latch.countDown()
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            job.run()
        } else {
            handler.post(job)
            latch.await(5, TimeUnit.SECONDS)
        }
        return value.element
    }

    @Suppress("UNCHECKED_CAST")
    private fun execute(name: String?, command: Any) {
        try {
            when (command) {
                is Function0<*> -> command()
                is Function1<*, *> -> {
                    val container = UniWebViewContainer.find(name)
                    if (container == null) {
                        Log.w(TAG, "no web view named $name for ${command.javaClass.simpleName}")
                    } else {
                        (command as (UniWebViewContainer) -> Any?)(container)
                    }
                }
                else -> Log.w(TAG, "not a command: $command")
            }
        } catch (e: Exception) {
            Log.e(TAG, "${command.javaClass.simpleName} failed", e)
        }
    }
}
