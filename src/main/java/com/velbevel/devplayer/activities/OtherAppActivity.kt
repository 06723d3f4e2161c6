/*
 * Shows a screen of links to other applications and hides both ad layouts every time it resumes.
 * Each control starts its action through OtherAppClickListener, told apart by its own index.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import app.core.ThemeHelper
import app.listeners.BaseActivity
import app.listeners.OtherAppClickListener
import com.velbevel.super4k.R
import kotlinx.android.synthetic.main.activity_other_app.*

class OtherAppActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_other_app)

        // Back uses index 0, and the three application links use 1 to 3.
        ivBack?.setOnClickListener(OtherAppClickListener(this, 0))
        tv_title?.text = getString(R.string.other_application)

        tvInstallMediaPlayer?.setOnClickListener(OtherAppClickListener(this, 1))
        tvInstallDiary?.setOnClickListener(OtherAppClickListener(this, 2))
        textXtreamPlayer?.setOnClickListener(OtherAppClickListener(this, 3))
    }

    companion object {
        const val requestCode = 0
    }

    override fun onResume() {
        super.onResume()
        hideLayouts(rl_ads, rl_ads2)
    }
}
