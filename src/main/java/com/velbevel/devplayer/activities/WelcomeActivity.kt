/*
 * Builds the start screen with four entry buttons. All four share WelcomeClickListener and are
 * told apart by the index passed with it. Every button also gets a ButtonFocusListener, but the
 * VPN button is hidden right after setup. Immersive mode, the theme and the layout are set in that
 * order. Each resume reapplies orientation and hides the rl_ads layout.
 */
package com.velbevel.devplayer.activities

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import app.core.AppUtils
import app.core.ButtonFocusListener
import app.core.ThemeHelper
import app.listeners.BaseActivity
import app.listeners.WelcomeClickListener
import com.velbevel.super4k.R

class WelcomeActivity : BaseActivity() {

    companion object {
        const val DEFAULT_CODE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyImmersiveMode()
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_welcome)

        // The four click listeners differ only in the index: 0 for the playlist URL button, 1 for
        // the API login, 2 for local media and 3 for the VPN button.
        findViewById<Button>(R.id.tv_load_your_playlist_url)?.setOnClickListener(
            WelcomeClickListener(this, 0)
        )
        findViewById<Button>(R.id.tv_login_with_xtreamcode_api)?.setOnClickListener(
            WelcomeClickListener(this, 1)
        )
        findViewById<Button>(R.id.tv_local_media)?.setOnClickListener(
            WelcomeClickListener(
                this,
                2
            )
        )
        findViewById<Button>(R.id.buttonVpn)?.setOnClickListener(
            WelcomeClickListener(
                this,
                3
            )
        )

        findViewById<Button>(R.id.tv_load_your_playlist_url)?.onFocusChangeListener =
            ButtonFocusListener(
                findViewById(R.id.tv_load_your_playlist_url),
                this
            )

        findViewById<Button>(R.id.tv_login_with_xtreamcode_api)?.onFocusChangeListener =
            ButtonFocusListener(
                findViewById(R.id.tv_login_with_xtreamcode_api),
                this
            )

        findViewById<Button>(R.id.tv_local_media)?.onFocusChangeListener = ButtonFocusListener(
            findViewById(R.id.tv_local_media),
            this
        )

        findViewById<Button>(R.id.buttonVpn)?.onFocusChangeListener = ButtonFocusListener(
            findViewById(R.id.buttonVpn),
            this
        )
        // Because GONE is set after the wiring, the VPN button keeps its listeners but takes no
        // space, clicks or focus until it is made visible again.
        findViewById<Button>(R.id.buttonVpn)?.visibility = View.GONE
    }

    /**
     * Android calls this only for configuration changes the manifest declares as handled. For
     * other changes the activity is recreated, and onResume reapplies the orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        newConfig.let { AppUtils.applyOrientation(it.orientation, this) }
    }

    override fun onResume() {
        super.onResume()
        AppUtils.applyOrientation(resources.configuration.orientation, this)
        hideLayouts(findViewById<RelativeLayout>(R.id.rl_ads))
    }
}
