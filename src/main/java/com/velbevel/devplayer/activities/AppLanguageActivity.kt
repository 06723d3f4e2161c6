/*
 * Lets the user choose between English and Arabic as the app language, using radio buttons built
 * at run time. onCreate adds one RadioButton per language code to rg_language, with its view id
 * set to the code's index, and checks the one that matches the stored language preference. It
 * passes the group's changes and the code array to LanguageRadioListener, so a checked id can be
 * mapped back to its code. onBackPressed opens DashboardActivity and finishes when fromDashboard
 * is set; otherwise it takes the normal back path.
 */
package com.velbevel.devplayer.activities

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.core.RadioButtonFocusListener
import app.core.ThemeHelper
import app.listeners.BaseActivity
import app.listeners.ClickHandler
import app.listeners.LanguageRadioListener
import app.query.PrefsHolder
import com.velbevel.super4k.R

class AppLanguageActivity : BaseActivity() {
    /**
     * Only onBackPressed reads this flag, and nothing in this class sets it.
     */
    @JvmField var fromDashboard = false

    override fun onBackPressed() {
        if (fromDashboard) {
            startActivity(
                Intent(
                    this@AppLanguageActivity,
                    DashboardActivity::class.java
                )
            )
            finish()
        } else
            onBackPressedDispatcher.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_app_language)

        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(ClickHandler(this))

        findViewById<TextView>(R.id.tv_title)?.text = getString(R.string.app_language)

        val languages = arrayOf("en", "ar")
        // With no stored value, or no prefs at all, Arabic is preselected.
        val language = PrefsHolder.prefs?.getString("language", "ar") ?: "ar"

        for (i in languages.indices) {
            val radioButton = RadioButton(this)
            radioButton.text = if (languages[i] == "ar") "Arabic" else "English"
            // The ids 0 and 1 are indices into languages, so reordering the array changes which
            // code each checked id stands for.
            radioButton.id = i

            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.setMargins(20, 0, 0, 0)

            radioButton.layoutParams = layoutParams
            radioButton.setTextColor(ContextCompat.getColor(this, R.color.white))
            radioButton.buttonDrawable =
                ContextCompat.getDrawable(this, R.drawable.radio_selector)
            radioButton.setPadding(50, 10, 20, 20)
            radioButton.textSize = 20f

            // The button is checked before the group listener is attached below, so the initial
            // selection does not trigger LanguageRadioListener.
            radioButton.isChecked = languages[i] == language

            radioButton.onFocusChangeListener = RadioButtonFocusListener(radioButton,1.09f)
            findViewById<RadioGroup>(R.id.rg_language).addView(radioButton)
        }

        findViewById<RadioGroup>(R.id.rg_language).setOnCheckedChangeListener(LanguageRadioListener(this,languages))
        hideLayouts(findViewById<RelativeLayout>(R.id.rl_ads), findViewById<RelativeLayout>(R.id.rl_ads2))
    }
}
