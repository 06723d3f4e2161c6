/*
 * Checks an M3U login form and hands a matching URL to StreamUrlProcessor. onCreate wires two
 * buttons to M3uLoginClickListener with codes 0 and 1. validateInput and shakeEditText flag a bad
 * device id on et_p3, and loginWithUrl forwards the URL only when a value derived from it matches.
 */
package com.velbevel.devplayer.activities

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import com.velbevel.super4k.R
import app.core.AppUtils
import app.core.ButtonFocusListener
import app.core.CustomToast
import app.core.StreamUrlProcessor
import app.core.ThemeHelper
import app.listeners.BaseActivity
import app.listeners.M3uLoginClickListener

class M3uLoginActivity : BaseActivity() {

    companion object {
        const val INITIAL_CODE = 0
    }

    /**
     * Walks the values AppUtils.splitValues yields for the URL and transforms each one. The URL is
     * valid when a transformed value contains the whole URL, compared case-sensitively. The first
     * match calls StreamUrlProcessor.process and ends the loop. If nothing matches, including when
     * splitValues yields no values, a toast reports the URL as invalid.
     */
    fun loginWithUrl(user: String, deviceId: String) {
        var validM3u = false
        val utils = AppUtils.splitValues(user).iterator()
        while (true) {
            if (!utils.hasNext()) break
            val protocol = AppUtils.transformValue(utils.next())
            if (protocol.contains(user, false)) {
                validM3u = true
                StreamUrlProcessor.process(this@M3uLoginActivity, user, deviceId, true, false)
                break
            }
        }
        if (!validM3u) {
            CustomToast.makeCustomToast(
                this@M3uLoginActivity,
                getString(R.string.url_not_valid),
                3000,
                3
            ).show()
        }
    }

    /**
     * Shakes and focuses the given field, then always requests touch focus for et_p3 whatever
     * field was passed. A null argument skips both the animation and the first focus request.
     */
    fun shakeEditText(editText: EditText?) {
        // Shake the EditText
        editText?.let { nonNullEditText ->
            val shake = AnimationUtils.loadAnimation(this@M3uLoginActivity, R.anim.shake)
            nonNullEditText.startAnimation(shake)
        }

        // Request focus
        editText?.requestFocus()
        findViewById<EditText?>(R.id.et_p3)?.requestFocusFromTouch()
    }

    /**
     * A value that is blank after trimming sets a required error on et_p3. A value with a space
     * anywhere, checked before trimming, shows a toast instead. Both cases shake et_p3 and return
     * false. For example, "  " fails as blank, and " ab" passes the blank check but fails the
     * space check.
     */
    fun validateInput(deviceId: String): Boolean {
        var isValid: Boolean
        val text = deviceId.trim()
        if (text.isEmpty()) {
            val errorMsg = getString(R.string.required)
            val tiNo = findViewById<EditText?>(R.id.et_p3)
            tiNo?.error = errorMsg
            shakeEditText(findViewById<EditText?>(R.id.et_p3))
            isValid = false
        } else if (deviceId.contains(" ", false)) {
            val errorMsg = getString(R.string.remove_white_space)
            CustomToast.makeCustomToast(
                AppActivity.getAppContext(),
                errorMsg,
                3000,
                3
            ).show()
            shakeEditText(findViewById<EditText?>(R.id.et_p3))
            isValid = false
        } else {
            isValid = true
        }
        return isValid
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        AppUtils.applyOrientation(newConfig.orientation, this@M3uLoginActivity)
        // On non-television devices the activity is recreated so its layout is rebuilt for the new
        // orientation, and televisions keep the current instance.
        if (!AppUtils.isTelevision(this@M3uLoginActivity)) {
            this@M3uLoginActivity.recreate()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyImmersiveMode()
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_m3u_login)

        findViewById<Button?>(R.id.btn_negative)
            ?.onFocusChangeListener = ButtonFocusListener(
            findViewById<Button?>(R.id.btn_negative),
            this@M3uLoginActivity
        )
        findViewById<Button?>(R.id.btn_negative)?.text = getString(R.string.add_user)
        findViewById<Button?>(R.id.btn_positive)?.text = getString(R.string.login)
        // The login button is hidden but still gets its code 1 listener below, so the add_user
        // button with code 0 is the visible action.
        findViewById<Button?>(R.id.btn_positive)?.visibility = View.GONE
        findViewById<Button?>(R.id.btn_negative)
            ?.setOnClickListener(M3uLoginClickListener(this, 0))
        findViewById<Button?>(R.id.btn_positive)
            ?.setOnClickListener(M3uLoginClickListener(this, 1))
    }

    override fun onResume() {
        super.onResume()
        findViewById<EditText?>(R.id.et_name)?.isFocusable = true
        // Focus returns to et_name on every resume, not only on first creation.
        findViewById<EditText?>(R.id.et_name)?.requestFocus()

        hideLayouts(findViewById<RelativeLayout?>(R.id.rl_ads))

    }
}
