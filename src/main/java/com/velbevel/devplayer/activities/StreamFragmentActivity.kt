/*
 * Hosts a StreamFragment and passes it this activity's intent extras as its arguments. On a
 * configuration change it applies the new orientation and, except on TV, resets the name field and
 * recreates itself.
 */
package com.velbevel.devplayer.activities

import android.content.res.Configuration
import android.os.Bundle
import app.core.AppUtils
import app.core.ThemeHelper
import app.listeners.BaseActivity
import app.ui.StreamFragment
import com.velbevel.super4k.R
import kotlinx.android.synthetic.main.activity_stream_fragment.*

class StreamFragmentActivity : BaseActivity() {
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        AppUtils.applyOrientation(newConfig.orientation, this)
        // TV devices keep the current instance, while other devices rebuild it after the edit text
        // is reset.
        if (!AppUtils.isTelevision(this)) {
            AppUtils.resetEditText(this, et_name)
            recreate()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_stream_fragment)

        val extras = intent.extras
        val fragment = StreamFragment()
        // The fragment receives the launching intent's extras unchanged; this is null when the
        // intent had none.
        fragment.arguments = extras

        supportFragmentManager.beginTransaction().run {
            replace(R.id.fragmentContainer, fragment)
            commit()
        }
    }
}
