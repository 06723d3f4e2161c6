/*
 * Shows the terms and conditions screen. After the theme is applied and the layout inflated, it
 * sets the page title, wires the back icon to ClickHandler, and loads a bundled HTML page into a
 * WebView with JavaScript and DOM storage switched on. Orientation is reapplied through
 * AppUtils.applyOrientation on every resume and on each configuration change delivered to the
 * activity.
 */
package com.velbevel.devplayer.activities

import android.content.res.Configuration
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.core.AppUtils
import app.core.ThemeHelper
import app.listeners.ClickHandler
import app.listeners.TermsWebChromeClient
import com.velbevel.super4k.R

class TermsConditionActivity : AppCompatActivity() {

    companion object {
        const val DEFAULT_CODE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is applied before setContentView so that the views inflated from the layout
        // are created under it.
        ThemeHelper.applyTheme(this)

        setContentView(R.layout.activity_terms_condition)

        findViewById<TextView>(R.id.tv_title)?.text = getString(R.string.terms_and_conditions)
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(ClickHandler(this))

        // Any exception while setting up or loading the WebView is only printed. The activity
        // stays open with its title and back icon but shows no page.
        try {
            findViewById<WebView>(R.id.webView).webChromeClient = WebChromeClient()
            findViewById<WebView>(R.id.webView).webChromeClient = TermsWebChromeClient(this)
            findViewById<WebView>(R.id.webView)?.settings?.javaScriptEnabled = true
            findViewById<WebView>(R.id.webView)?.settings?.domStorageEnabled = true

            findViewById<WebView>(R.id.webView).loadUrl("file:///android_asset/terms_and_conditions.html")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        newConfig.let { AppUtils.applyOrientation(it.orientation, this) }
    }

    override fun onResume() {
        super.onResume()
        AppUtils.applyOrientation(resources.configuration.orientation, this)
    }
}
