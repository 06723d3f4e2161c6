package com.velbevel.devplayer.activities

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import app.core.ThemeHelper
import app.listeners.BaseActivity
import com.velbevel.super4k.R

/**
 * Opened by RecordingActivity when AppUtils.isVerified() is false: it only says that the feature
 * is not available. It checks nothing and unlocks nothing.
 */
class Check123Activity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(TextView(this).apply {
            gravity = Gravity.CENTER
            setText(R.string.feature_not_available)
        })
    }
}
