/*
 * Keeps the account store and its editor as process-wide fields and writes login, account and
 * server values through them. Every write is skipped while editor is still null, and getUsername
 * returns null while prefs is unset. Writes use apply, so they are saved in the background.
 */
package app.query

import android.content.SharedPreferences
import com.velbevel.devplayer.models.UserAuthModelClass

/**
 * The "xtreamplayerPreference" store (account and server), opened by AppActivity at start-up.
 */
object AppPreferences {
    @JvmField
    var prefs: SharedPreferences? = null

    @JvmField
    var editor: SharedPreferences.Editor? = null

    /** Keys written by saveUserInfo, removed again by clearUserInfo. */
    private val userKeys = listOf("username", "password", "name", "status", "istrail", "createdAt", "MaxConnection", "activeconnection", "expDate")

    /** Stores the server URL the account logged in to, ending in "/" as every URL builder expects. */
    @JvmStatic
    fun saveServerInfo(serverInfo: UserAuthModelClass.ServerInfo?, url: String?) {
        val base = url.orEmpty()
        editor?.putString("url", if (base.isEmpty() || base.endsWith("/")) base else "$base/")
        editor?.apply()
    }

    @JvmStatic
    fun saveUserInfo(userInfo: UserAuthModelClass.UserInfo?) {
        // A null userInfo writes nothing, so earlier values stay in place.
        userInfo ?: return
        editor?.putString("status", userInfo.status)
        editor?.putString("istrail", userInfo.isTrial)
        editor?.putString("createdAt", userInfo.createdAt)
        editor?.putString("MaxConnection", userInfo.maxConnections)
        editor?.putString("activeconnection", userInfo.activeCons)
        editor?.putString("expDate", userInfo.expDate)
        editor?.apply()
    }

    @JvmStatic
    fun setUsername(username: String) {
        editor?.putString("username", username)?.apply()
    }

    @JvmStatic
    fun setPassword(password: String) {
        editor?.putString("password", password)?.apply()
    }

    @JvmStatic
    fun setAccountName(name: String?) {
        editor?.putString("name", name)?.apply()
    }

    @JvmStatic
    fun getUsername(): String? = prefs?.getString("username", "")

    @JvmStatic
    fun clearUserInfo() {
        // Removes only the keys in userKeys, so "url" and any other keys stay.
        userKeys.forEach { editor?.remove(it) }
        editor?.apply()
    }
}
