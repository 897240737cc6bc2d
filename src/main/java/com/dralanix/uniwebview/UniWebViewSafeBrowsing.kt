package com.dralanix.uniwebview

import android.app.Activity
import android.graphics.Color
import android.net.Uri
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent

/** A page shown in a custom tab, kept by name in the SafeBrowsingManager. It sends no events. */
class UniWebViewSafeBrowsing(private val activity: Activity, name: String, private val url: String,
                             messageSender: DefaultMessageSender) {
    private val builder = CustomTabsIntent.Builder()

    init {
        SafeBrowsingManager.instance.setUniWebViewSafeBrowsing(name, this)
    }

    fun setToolbarColor(red: Float, green: Float, blue: Float) {
        builder.setDefaultColorSchemeParams(
            CustomTabColorSchemeParams.Builder().setToolbarColor(Color.rgb(red, green, blue)).build())
    }

    fun show() {
        builder.build().launchUrl(activity, Uri.parse(url))
    }

    companion object {
        fun isSafeBrowsingSupported(activity: Activity): Boolean =
            CustomTabsClient.getPackageName(activity, null) != null
    }
}
