/*
 * Lets the user pick one of five app themes from a radio group. The choice stored under the
 * "themes" preference first preselects a button. ThemeVpnRadioListener is then attached to the
 * group, each button gets a RadioButtonFocusListener, and the two ad layouts are handed to
 * hideLayouts. The theme is applied before the layout is inflated.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import app.core.RadioButtonFocusListener
import app.core.ThemeHelper
import app.listeners.BaseActivity
import app.listeners.ClickHandler
import app.listeners.ThemeVpnRadioListener
import app.query.PrefsHolder
import com.velbevel.super4k.R

class ThemeActivity : BaseActivity() {

    companion object {
        const val DEFAULT_CODE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)

        setContentView(R.layout.activity_theme)

        findViewById<TextView>(R.id.tv_title)?.text = getString(R.string.app_themes)

        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(ClickHandler(this))

        // When there is no prefs object, the value falls back to 4, the same default as a missing
        // key, so theme 4 is preselected in both cases.
        val saveInt = PrefsHolder.prefs?.getInt("themes", 4) ?: 4
        // Values 2 to 5 check the button with the same number. Anything else, such as 1, 0 or 7,
        // checks theme 1.
        when (saveInt) {
            2 -> {
                findViewById<RadioButton>(R.id.radio_theme2)?.isChecked = true
            }

            3 -> {
                findViewById<RadioButton>(R.id.radio_theme3)?.isChecked = true
            }

            4 -> {
                findViewById<RadioButton>(R.id.radio_theme4)?.isChecked = true
            }

            5 -> {
                findViewById<RadioButton>(R.id.radio_theme5)?.isChecked = true
            }

            else -> {
                findViewById<RadioButton>(R.id.radio_theme1)?.isChecked = true
            }
        }
        // The group listener is attached only after the initial check, so preselecting the stored
        // theme does not reach ThemeVpnRadioListener.
        findViewById<RadioGroup>(R.id.radioGroup)?.setOnCheckedChangeListener(
            ThemeVpnRadioListener(
                this
            )
        )

        // Each of the five buttons gets its own focus listener, built from that same button and
        // the same 1.09f argument.
        findViewById<RadioButton>(R.id.radio_theme1)?.onFocusChangeListener =
            RadioButtonFocusListener(
                findViewById<RadioButton>(R.id.radio_theme1),
                1.09f
            )
        findViewById<RadioButton>(R.id.radio_theme2)?.onFocusChangeListener =
            RadioButtonFocusListener(
                findViewById<RadioButton>(R.id.radio_theme2),
                1.09f
            )
        findViewById<RadioButton>(R.id.radio_theme3)?.onFocusChangeListener =
            RadioButtonFocusListener(
                findViewById<RadioButton>(R.id.radio_theme3),
                1.09f
            )
        findViewById<RadioButton>(R.id.radio_theme4)?.onFocusChangeListener =
            RadioButtonFocusListener(
                findViewById<RadioButton>(R.id.radio_theme4),
                1.09f
            )
        findViewById<RadioButton>(R.id.radio_theme5)?.onFocusChangeListener =
            RadioButtonFocusListener(
                findViewById<RadioButton>(R.id.radio_theme5),
                1.09f
            )

        hideLayouts(
            findViewById<RelativeLayout>(R.id.rl_ads),
            findViewById<RelativeLayout>(R.id.rl_ads2)
        )
    }
}
