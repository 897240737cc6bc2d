package com.dralanix.uniwebview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.util.Property
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import java.io.File
import java.io.FileOutputStream

/** A named web view in the activity's content: its frame, visibility transitions, snapshot and loading dialog. */
class UniWebViewContainer(private val activity: Activity, private val name: String,
                          private val messageSender: DefaultMessageSender) : FrameLayout(activity) {
    val webView = UniWebView(activity, name, messageSender)
    private var showLoadingDialog = false
    private var loadingText = ""
    private var loadingDialog: Dialog? = null
    private var animating = false

    init {
        webView.container = this
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private fun send(event: String, identifier: String = "", resultCode: String = "", data: String = "") {
        messageSender.sendMessage(name, event, payload(identifier, resultCode, data))
    }

    fun add() {
        find(name)?.remove()
        containers[name] = this
        activity.findViewById<ViewGroup>(android.R.id.content)!!.addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.TOP or Gravity.START))
        visibility = View.VISIBLE
    }

    fun remove() {
        (parent as? ViewGroup)?.removeView(this)
        if (containers[name] === this) containers.remove(name)
        onLoadingFinished()
        webView.destroy()
    }

    private fun frame(): LayoutParams =
        (layoutParams as? LayoutParams) ?: LayoutParams(0, 0, Gravity.TOP or Gravity.START)

    /**
     * The frame in pixels, as layout-param margins and size. Its parameters are Numbers: View holds a hidden
     * setFrame(Int, Int, Int, Int) of its own (layout's), which this must neither override nor hide.
     */
    fun setFrame(x: Number, y: Number, width: Number, height: Number) {
        place(x.toInt(), y.toInt(), width.toInt(), height.toInt())
    }

    private fun place(x: Int, y: Int, width: Int, height: Int) {
        layoutParams = frame().apply {
            leftMargin = x
            topMargin = y
            this.width = width
            this.height = height
        }
    }

    fun setPosition(x: Int, y: Int) {
        val f = frame()
        place(x, y, f.width, f.height)
    }

    fun setSize(width: Int, height: Int) {
        val f = frame()
        place(f.leftMargin, f.topMargin, width, height)
    }

    fun animateTo(x: Int, y: Int, width: Int, height: Int, duration: Float, delay: Float, identifier: String): Boolean {
        if (animating) return false
        animating = true
        val from = frame()
        val x0 = from.leftMargin
        val y0 = from.topMargin
        val w0 = from.width
        val h0 = from.height
        ValueAnimator.ofFloat(0f, 1f).apply {
            this.duration = (duration * 1000).toLong()
            startDelay = (delay * 1000).toLong()
            addUpdateListener {
                val t = it.animatedValue as Float
                place(x0 + ((x - x0) * t).toInt(), y0 + ((y - y0) * t).toInt(),
                    w0 + ((width - w0) * t).toInt(), h0 + ((height - h0) * t).toInt())
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    place(x, y, width, height)
                    animating = false
                    send("AnimateToFinished", identifier)
                }
            })
            start()
        }
        return true
    }

    /** The property and offset that put the view just past the given edge (1 top, 2 left, 3 bottom, 4 right). */
    private fun edgeOffset(edge: Int): Pair<Property<View, Float>, Float>? {
        val f = frame()
        val content = parent as? View
        return when (edge) {
            1 -> View.TRANSLATION_Y to -(f.topMargin + f.height).toFloat()
            2 -> View.TRANSLATION_X to -(f.leftMargin + f.width).toFloat()
            3 -> View.TRANSLATION_Y to ((content?.height ?: 0) - f.topMargin).toFloat()
            4 -> View.TRANSLATION_X to ((content?.width ?: 0) - f.leftMargin).toFloat()
            else -> null
        }
    }

    fun show(show: Boolean, fade: Boolean, edge: Int, duration: Float, identifier: String): Boolean {
        if ((visibility == View.VISIBLE) == show || animating) return false
        val animators = ArrayList<Animator>()
        if (fade) {
            animators.add(ObjectAnimator.ofFloat(this, View.ALPHA, if (show) 0f else 1f, if (show) 1f else 0f))
        }
        edgeOffset(edge)?.let { (property, offset) ->
            animators.add(ObjectAnimator.ofFloat(this, property, if (show) offset else 0f, if (show) 0f else offset))
        }
        val finish = {
            animating = false
            if (!show) {
                visibility = View.GONE
                translationX = 0f
                translationY = 0f
            }
            send(if (show) "ShowTransitionFinished" else "HideTransitionFinished", identifier)
        }
        if (show && !fade) alpha = 1f
        visibility = View.VISIBLE
        if (animators.isEmpty() || duration <= 0f) {
            if (fade) alpha = if (show) 1f else 0f
            translationX = 0f
            translationY = 0f
            finish()
            return true
        }
        animating = true
        AnimatorSet().apply {
            playTogether(animators)
            this.duration = (duration * 1000).toLong()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) = finish()
            })
            start()
        }
        return true
    }

    fun setBackgroundColor(red: Float, green: Float, blue: Float, alpha: Float) {
        webView.setBackgroundColor(Color.argb(alpha, red, green, blue))
    }

    fun captureSnapshot(fileName: String) {
        try {
            val bitmap = Bitmap.createBitmap(webView.width, webView.height, Bitmap.Config.ARGB_8888)
            webView.draw(Canvas(bitmap))
            val file = File(activity.cacheDir, fileName)
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            send("CaptureSnapshotFinished", resultCode = "0", data = file.absolutePath)
        } catch (e: Exception) {
            send("CaptureSnapshotFinished", resultCode = "-1", data = e.message ?: e.toString())
        }
    }

    fun setShowLoadingDialogWhileLoading(show: Boolean) {
        showLoadingDialog = show
    }

    fun setLoadingText(text: String) {
        loadingText = text
    }

    internal fun onLoadingStarted() {
        if (!showLoadingDialog || loadingDialog != null) return
        val body = LinearLayout(activity).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(40, 40, 40, 40)
            addView(ProgressBar(activity))
            addView(TextView(activity).apply { text = loadingText })
        }
        loadingDialog = Dialog(activity).apply {
            setContentView(body)
            setCancelable(false)
            show()
        }
    }

    internal fun onLoadingFinished() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    companion object {
        private val containers = HashMap<String, UniWebViewContainer>()

        fun find(name: String?): UniWebViewContainer? = containers[name]
    }
}

