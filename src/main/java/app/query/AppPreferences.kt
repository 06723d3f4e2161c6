package app.query

import android.content.SharedPreferences

/**
 * The "xtreamplayerPreference" store (account and server), opened by AppActivity at start-up.
 */
object AppPreferences {
    @JvmField
    var prefs: SharedPreferences? = null

    @JvmField
    var editor: SharedPreferences.Editor? = null
}
