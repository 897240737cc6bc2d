package com.dralanix.uniwebview

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Message
import android.print.PrintManager
import android.view.ViewGroup
import android.webkit.HttpAuthHandler
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.webkit.WebViewDatabase
import android.widget.EditText
import android.widget.LinearLayout

/** The plugin's web view: its clients send the page events to the engine and apply the lists and flags below. */
class UniWebView(context: Context, private val name: String, private val messageSender: DefaultMessageSender) :
    WebView(context) {
    internal var container: UniWebViewContainer? = null
    private var popup: UniWebView? = null
    private val urlSchemes = mutableSetOf("uniwebview")
    private val sslExceptionDomains = mutableSetOf<String>()
    private val permissionTrustDomains = mutableSetOf<String>()
    private val headers = HashMap<String, String>()
    private var openLinksInExternalBrowser = false
    private var allowHTTPAuthPopUpWindow = false
    private var calloutEnabled = true
    private var sendDownloadEventForContextMenu = false

    val userAgent: String
        get() = settings.userAgentString

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = Client()
        webChromeClient = ChromeClient()
        setOnLongClickListener { onLongPress() }
    }

    private fun send(event: String, identifier: String = "", resultCode: String = "", data: String = "") {
        messageSender.sendMessage(name, event, payload(identifier, resultCode, data))
    }

    override fun loadUrl(url: String) {
        if (headers.isEmpty()) super.loadUrl(url) else super.loadUrl(url, headers)
    }

    fun loadHTMLString(html: String, baseUrl: String) {
        loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null)
    }

    fun addJavaScript(js: String, identifier: String) {
        evaluateJavascript(js) { send("AddJavaScriptFinished", identifier, "0", it ?: "") }
    }

    fun evaluateJavaScript(js: String, identifier: String) {
        evaluateJavascript(js) { send("EvalJavaScriptFinished", identifier, "0", it ?: "") }
    }

    fun addUrlScheme(scheme: String) { urlSchemes.add(scheme) }

    fun removeUrlScheme(scheme: String) { urlSchemes.remove(scheme) }

    fun addSslExceptionDomain(domain: String) { sslExceptionDomains.add(domain) }

    fun removeSslExceptionDomain(domain: String) { sslExceptionDomains.remove(domain) }

    fun addPermissionTrustDomain(domain: String) { permissionTrustDomains.add(domain) }

    fun removePermissionTrustDomain(domain: String) { permissionTrustDomains.remove(domain) }

    fun setOpenLinksInExternalBrowser(flag: Boolean) { openLinksInExternalBrowser = flag }

    fun setHeader(key: String, value: String) { headers[key] = value }

    fun setAllowHTTPAuthPopUpWindow(flag: Boolean) { allowHTTPAuthPopUpWindow = flag }

    fun setCalloutEnabled(flag: Boolean) { calloutEnabled = flag }

    fun setSendDownloadEventForContextMenu(flag: Boolean) { sendDownloadEventForContextMenu = flag }

    fun setDefaultFontSize(size: Int) { settings.defaultFontSize = size }

    private fun onLongPress(): Boolean {
        val hit = hitTestResult
        if (sendDownloadEventForContextMenu && hit.extra != null && hit.type in
            setOf(HitTestResult.SRC_ANCHOR_TYPE, HitTestResult.IMAGE_TYPE, HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
            send("DownloadRequested", data = hit.extra!!)
            return true
        }
        return !calloutEnabled
    }

    fun scrollTo(x: Int, y: Int, animated: Boolean) {
        if (animated) {
            ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofInt("scrollX", x),
                PropertyValuesHolder.ofInt("scrollY", y)).setDuration(250).start()
        } else {
            scrollTo(x, y)
        }
    }

    fun print() {
        val jobName = title ?: url ?: name
        val printManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
        printManager.print(jobName, createPrintDocumentAdapter(jobName), null)
    }

    fun canGoBackWithPopupWebView(): Boolean = popup != null || canGoBack()

    fun canGoForwardWithPopupWebView(): Boolean = popup?.canGoForward() ?: canGoForward()

    fun generalGoBack() {
        val popup = this.popup
        when {
            popup == null -> goBack()
            popup.canGoBack() -> popup.goBack()
            else -> closePopup()
        }
    }

    fun generalGoForward() {
        val popup = this.popup
        if (popup == null) goForward() else popup.goForward()
    }

    private fun closePopup() {
        popup?.let {
            container?.removeView(it)
            it.destroy()
        }
        popup = null
    }

    /** Whether a navigation is kept from this view: a registered scheme goes to the engine, http(s) maybe outside. */
    private fun handleNavigation(url: String): Boolean {
        val uri = Uri.parse(url)
        if (uri.scheme in urlSchemes) {
            send("MessageReceived", data = url)
            return true
        }
        if (openLinksInExternalBrowser && (uri.scheme == "http" || uri.scheme == "https")) {
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
            return true
        }
        return false
    }

    private inner class Client : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            container?.onLoadingStarted()
            send("PageStarted", data = url)
        }

        override fun onPageFinished(view: WebView, url: String) {
            container?.onLoadingFinished()
            send("PageFinished", data = url)
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            if (request.isForMainFrame) {
                container?.onLoadingFinished()
                send("PageErrorReceived", resultCode = error.errorCode.toString(), data = error.description.toString())
            }
        }

        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = handleNavigation(url)

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            if (Uri.parse(error.url).host in sslExceptionDomains) {
                handler.proceed()
            } else {
                handler.cancel()
                send("PageErrorReceived", resultCode = error.primaryError.toString(), data = "SSL error: ${error.url}")
            }
        }

        override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String, realm: String) {
            if (!allowHTTPAuthPopUpWindow) {
                handler.cancel()
                return
            }
            val user = EditText(context).apply { hint = "user" }
            val password = EditText(context).apply { hint = "password" }
            val fields = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(user)
                addView(password)
            }
            AlertDialog.Builder(context).setTitle(host).setView(fields).setCancelable(false)
                .setPositiveButton(android.R.string.ok) { _, _ -> handler.proceed(user.text.toString(), password.text.toString()) }
                .setNegativeButton(android.R.string.cancel) { _, _ -> handler.cancel() }
                .show()
        }
    }

    private inner class ChromeClient : WebChromeClient() {
        override fun onPermissionRequest(request: PermissionRequest) {
            if (request.origin.host in permissionTrustDomains) request.grant(request.resources) else request.deny()
        }

        override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
            closePopup()
            val popup = UniWebView(context, name, messageSender)
            popup.container = container
            container?.addView(popup, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            this@UniWebView.popup = popup
            (resultMsg.obj as WebViewTransport).webView = popup
            resultMsg.sendToTarget()
            return true
        }

        override fun onCloseWindow(window: WebView) {
            if (window === popup) closePopup()
        }
    }

    companion object {
        fun clearHttpAuthUsernamePassword(activity: Activity, host: String, realm: String) {
            WebViewDatabase.getInstance(activity).setHttpAuthUsernamePassword(host, realm, null, null)
        }
    }
}
