package app.query

import android.content.SharedPreferences

/**
 * The "xtreamplayerPreference_helper" store, opened by AppActivity at start-up.
 */
object PrefsHolder {
    @JvmField
    var prefs: SharedPreferences? = null

    @JvmField
    var editor: SharedPreferences.Editor? = null
}
