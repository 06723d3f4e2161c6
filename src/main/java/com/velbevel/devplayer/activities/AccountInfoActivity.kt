/*
 * Shows the stored account details on a screen with refresh and back buttons. onCreate applies the
 * theme, inflates the layout, and wires the back icon and both buttons to AccountInfoClickListener
 * with codes 0, 1 and 2. It then calls showAccountInfo, which reads string values from
 * AppPreferences.prefs and writes them into the TextViews. If AppPreferences.prefs is null, most
 * fields fall back to the n_a string.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.core.AppUtils
import app.core.ButtonFocusListener
import app.core.ThemeHelper
import app.listeners.AccountInfoClickListener
import app.listeners.BaseActivity
import app.query.AppPreferences
import com.velbevel.super4k.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AccountInfoActivity : BaseActivity() {

    /**
     * Each key is read separately, and any missing or empty value is shown as the n_a string.
     * maxConnection keeps a nullable type, so it is checked with isNullOrEmpty instead of
     * isNotEmpty.
     */
    fun showAccountInfo() {
        val username = AppPreferences.prefs?.getString("username", "") ?: ""
        val status = AppPreferences.prefs?.getString("status", "") ?: ""
        val activeConnection = AppPreferences.prefs?.getString("activeconnection", "") ?: ""
        val maxConnection = AppPreferences.prefs?.getString("MaxConnection", "")
        // istrail defaults to "No", so when the key is absent the screen shows No rather than the
        // n_a string.
        val isTrail = AppPreferences.prefs?.getString("istrail", "No") ?: "No"
        val createdAt = AppPreferences.prefs?.getString("createdAt", "") ?: ""

        // Update account information fields
        findViewById<TextView>(R.id.tv_username)?.text = if (username.isNotEmpty()) username else getString(R.string.n_a)
        findViewById<TextView>(R.id.tv_account_status)?.text = if (status.isNotEmpty()) status else getString(R.string.n_a)
        findViewById<TextView>(R.id.tv_expriy)?.text = AppUtils.getExpiryDate(this)
        findViewById<TextView>(R.id.tv_active_connection)?.text = if (activeConnection.isNotEmpty()) activeConnection else getString(R.string.n_a)
        findViewById<TextView>(R.id.tv_max_connection)?.text = if (!maxConnection.isNullOrEmpty()) maxConnection else getString(R.string.n_a)
        findViewById<TextView>(R.id.tv_istrail)?.text = if (isTrail.isNotEmpty()) isTrail else getString(R.string.n_a)

        // Format the account creation time, given in seconds
        if (createdAt.isNotEmpty()) {
            // createdAt holds Unix seconds. A non-numeric value, or one outside the Int range,
            // becomes 1, which is one second after the Unix epoch in the device's default time
            // zone.
            val timestampInSeconds = createdAt.toIntOrNull() ?: 1
            // Locale.US keeps English month names whatever the device language is.
            val sdf = SimpleDateFormat("MMMM d, yyyy", Locale.US)
            // Multiplying by 1000L widens the value to Long before the product is formed. Without
            // it, any value above about 2,147,483 seconds would overflow Int when converted to
            // milliseconds.
            val formattedDate = sdf.format(Date(timestampInSeconds * 1000L))
            findViewById<TextView>(R.id.tv_created_at)?.text = formattedDate
        } else {
            findViewById<TextView>(R.id.tv_created_at)?.text = getString(R.string.n_a)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_account_info)

        findViewById<TextView>(R.id.tv_title)?.text = getString(R.string.account_info)
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(AccountInfoClickListener(this, DEFAULT_CODE))

        findViewById<Button>(R.id.btn_positive)?.text = getString(R.string.refresh)
        findViewById<Button>(R.id.btn_negative)?.text = getString(R.string.back)

        findViewById<Button>(R.id.btn_negative)?.setOnClickListener(AccountInfoClickListener(this, 1))
        findViewById<Button>(R.id.btn_positive)?.setOnClickListener(AccountInfoClickListener(this, 2))

        // Focus change listeners for both buttons
        findViewById<Button>(R.id.btn_positive)?.onFocusChangeListener = ButtonFocusListener(findViewById<Button>(R.id.btn_positive), this)
        findViewById<Button>(R.id.btn_negative)?.onFocusChangeListener = ButtonFocusListener(findViewById<Button>(R.id.btn_negative), this)

        // Called last so that every TextView already exists in the inflated layout.
        showAccountInfo()
    }

    override fun onResume() {
        super.onResume()
        hideLayouts(findViewById<RelativeLayout>(R.id.rl_ads), findViewById<RelativeLayout>(R.id.rl_ads2))
    }

    companion object {
        private const val DEFAULT_CODE = 0
    }
}
