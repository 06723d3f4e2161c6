/*
 * Applies the app theme and shows the activity_port layout; the screen has no other state or
 * logic.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import app.core.ThemeHelper
import app.listeners.BaseActivity
import com.velbevel.super4k.R

class PortActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_port)
    }
}
