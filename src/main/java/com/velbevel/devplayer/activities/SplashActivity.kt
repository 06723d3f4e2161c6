/*
 * Shows a full-screen splash screen with the developer name and, after two seconds, runs a
 * PostedRunnable bound to this activity. Window flags and the theme are set before super.onCreate.
 * Orientation is re-applied through AppUtils both on configuration changes and on every resume,
 * and the language is applied on resume too.
 */
package com.velbevel.devplayer.activities

import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.PostedRunnable
import app.core.AppUtils
import app.core.LocaleUtils
import app.core.ThemeHelper
import app.listeners.BaseActivity
import com.velbevel.super4k.R

class SplashActivity : BaseActivity() {
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        AppUtils.applyOrientation(newConfig.orientation, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The flags are set before the content view, so the layout is drawn without the status bar
        // and may extend beyond the screen edges.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

        ThemeHelper.applyTheme(this)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)
        fullscreenOnStart = false

        findViewCached<TextView>(R.id.companyName)?.visibility = View.VISIBLE
        findViewCached<TextView>(R.id.textDevBy)?.visibility = View.VISIBLE
        findViewCached<TextView?>(R.id.companyName)?.text = getString(R.string.velbevel)

        // PostedRunnable runs on the main thread 2000 ms after onCreate. Nothing here cancels it.
        Handler(Looper.getMainLooper()).postDelayed(PostedRunnable(this), 2000)
    }

    override fun onResume() {
        super.onResume()
        LocaleUtils.applyLanguage(this)

        // Reads the orientation from the current configuration, matching what
        // onConfigurationChanged passes in.
        AppUtils.applyOrientation(resources.configuration.orientation, this)
    }

    companion object {
        const val defaultIndex: Int = 0
    }
}
