package app.prefs

import android.content.SharedPreferences

/**
 * The "MyPref" store (video detail view type and sort), opened by AppActivity at start-up.
 */
object MyPreferences {
    @JvmField
    var prefs: SharedPreferences? = null

    @JvmField
    var editor: SharedPreferences.Editor? = null
}
