/*
 * Reads app settings from a shared-preferences store that is assigned from outside. Until prefs is
 * set, each getter returns its own default value. editor is held next to prefs, and no getter here
 * uses it.
 */
package app.query

import android.content.SharedPreferences

/**
 * The "xtreamplayerPreference_helper" store, opened by AppActivity at start-up.
 */
object PrefsHolder {
    /**
     * When this is null, every getter falls back to its default, for example "0" for the status
     * getters.
     */
    @JvmField
    var prefs: SharedPreferences? = null

    /**
     * No getter in this object writes, so nothing here uses this editor.
     */
    @JvmField
    var editor: SharedPreferences.Editor? = null

    /**
     * False both when the key is unset and before prefs is assigned.
     */
    @JvmStatic
    fun isLiveHidden(): Boolean = prefs?.getBoolean("hideLiveTv", false) ?: false

    /** Import states: "1" once that part of the catalogue is stored, else "0". */
    @JvmStatic
    fun liveCatStatus(): String = prefs?.getString("liveCatStatus", "0") ?: "0"

    @JvmStatic
    fun liveDataStatus(): String = prefs?.getString("liveDataStatus", "0") ?: "0"

    /**
     * The key starts with a capital S, unlike the live keys. Lookups match the exact spelling, so
     * a writer must use the same one.
     */
    @JvmStatic
    fun seriesCatStatus(): String = prefs?.getString("SeriesCatStatus", "0") ?: "0"

    @JvmStatic
    fun seriesDataStatus(): String = prefs?.getString("SeriesDataStatus", "0") ?: "0"

    @JvmStatic
    fun backdropStatus(): String = prefs?.getString("backdropDataStatus", "0") ?: "0"

    /** The movie player chosen in the player settings. */
    @JvmStatic
    fun playerName(): String = prefs?.getString("movie_player_name", "Default Player") ?: "Default Player"

    /**
     * Gives "" when no external player package has been stored.
     */
    @JvmStatic
    fun playerPackageName(): String = prefs?.getString("Movie_player_package_name", "") ?: ""

    /**
     * The default applies only when the key is absent.
     */
    @JvmStatic
    fun loginType(): String = prefs?.getString("login_type", "xtream code api") ?: "xtream code api"

    @JvmStatic
    fun getLivePlayer(): String = prefs?.getString("live_player_name", "Native Player") ?: "Native Player"

    @JvmStatic
    fun getSeriesPlayer(): String = prefs?.getString("series_player_name", "Default Player") ?: "Default Player"

    @JvmStatic
    fun getCatchupPlayer(): String = prefs?.getString("catchup_player_name", "Default Player") ?: "Default Player"
}
