/*
 * Hosts the login screen by putting a new LoginFragment into fragmentContainer after immersive
 * mode and the theme are applied. On a configuration change it reapplies the orientation, and on
 * non-television devices it resets the et_name field and recreates the activity.
 */
package com.velbevel.devplayer.activities

import android.content.res.Configuration
import android.os.Bundle
import android.widget.EditText
import app.core.AppUtils
import app.core.ThemeHelper
import app.listeners.BaseActivity
import app.ui.LoginFragment
import com.velbevel.super4k.R

class EnterActivity : BaseActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyImmersiveMode()
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_enter)

        val loginFragment = LoginFragment()
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, loginFragment).commit()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        AppUtils.applyOrientation(newConfig.orientation, this)
        // Television devices keep the current instance; only other devices reset the field and
        // rebuild.
        if (AppUtils.isTelevision(this)) {
            return
        }
        AppUtils.resetEditText(this, findViewById<EditText>(R.id.et_name))
        this.recreate()
    }
}
