/*
 * Builds playback URLs from the stored server address, username and password, and sends a stream,
 * episode or programme to the player chosen in preferences. The URL builders read login values
 * from AppPreferences and format or player choices from PrefsHolder, then pass the result through
 * encodeSpaces. playOrCast is the entry point: it checks authorization and an active flag, offers
 * a cast menu when a connected cast session exists, and otherwise falls back to playByType.
 * playByType splits live and radio from everything else, and each launcher picks an activity by
 * player name, passing the model, category and type as intent extras.
 */
@file:JvmName("PlaybackUtilsKt")

package app.core

import android.content.Context
import android.content.Intent
import android.view.View
import app.query.AppPreferences
import app.query.PrefsHolder
import app.session.PlaybackSession
import com.velbevel.devplayer.activities.ExternalPlayerActivity
import com.velbevel.devplayer.activities.PlayExternalPlayerActivity
import com.velbevel.devplayer.models.EpgListing
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.player.StreamLivePlayerActivity
import com.velbevel.devplayer.player.StreamPlayerActivity
import com.velbevel.devplayer.player.myplayer.activities.IJKLivePlayerActivity
import com.velbevel.devplayer.player.myplayer.activities.MyMoviePlayerActivity
import com.google.android.gms.cast.framework.CastContext
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.regex.Pattern

// ---------------------------------------------------------------------------
// URL builders
// ---------------------------------------------------------------------------

fun buildEpgUrl(): String {
    return if (AppUtils.useCustomEpgUrl()) {
        PrefsHolder.prefs?.getString("epg_url", "") ?: ""
    } else {
        val url      = AppPreferences.prefs?.getString("url", "") ?: ""
        val username = AppPreferences.prefs?.getString("username", "") ?: ""
        val password = AppPreferences.prefs?.getString("password", "") ?: ""
        "${url}xmltv.php?username=$username&password=$password"
    }
}

fun encodeSpaces(url: String): String {
    // Only literal spaces are replaced, so "a b c" becomes "a%20b%20c". Every other reserved
    // character in the user, password or id is left as it is.
    return Pattern.compile(" ").matcher(url).replaceAll("%20")
}

/**
 * With an empty live_format the path has no live/ segment and no extension, giving url + "u/p/42".
 * A format of ".m3u8" gives url + "live/u/p/42.m3u8". A null streamId is written into the path as
 * the text null.
 */
fun buildLiveUrl(streamId: String?): String {
    val liveFormat = PrefsHolder.prefs?.getString("live_format", "") ?: ""
    val url        = AppPreferences.prefs?.getString("url", "") ?: ""
    val username   = AppPreferences.prefs?.getString("username", "") ?: ""
    val password   = AppPreferences.prefs?.getString("password", "") ?: ""
    return if (liveFormat.isEmpty()) {
        encodeSpaces("$url$username/$password/$streamId")
    } else {
        encodeSpaces("${url}live/$username/$password/$streamId$liveFormat")
    }
}

fun buildSeriesUrl(episodeModel: com.velbevel.devplayer.models.EpisodeSeasonModel?): String {
    // A null episode yields an empty string. A null containerExtension falls back to mp4, giving
    // url + "series/u/p/<id>.mp4".
    if (episodeModel == null) return ""
    val url      = AppPreferences.prefs?.getString("url", "") ?: ""
    val username = AppPreferences.prefs?.getString("username", "") ?: ""
    val password = AppPreferences.prefs?.getString("password", "") ?: ""
    val ext      = episodeModel.containerExtension ?: "mp4"
    return encodeSpaces("${url}series/$username/$password/${episodeModel.id}.$ext")
}

fun buildTimeshiftUrl(epgModel: EpgListing, streamId: String): String {
    val start = epgModel.start
    val end   = epgModel.end
    if (start.isNullOrEmpty() || end.isNullOrEmpty()) return ""

    // Programme length in minutes
    val parser = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
    // Duration is in whole minutes, truncated. A start of 20:00:00 and an end of 21:30:45 are
    // 5445000 ms apart, which is 5445 s and then 90 minutes. An end earlier than the start gives a
    // negative count.
    val duration = try {
        val diff = parser.parse(end)!!.time - parser.parse(start)!!.time
        (diff / 1000 / 60).toString()
    } catch (e: ParseException) {
        // If either time fails to parse, no URL is built and an empty string is returned.
        e.printStackTrace(); return ""
    }

    // The start time is rewritten as "yyyy-MM-dd:HH-mm", so the seconds are dropped and 20:00:00
    // becomes "...:20-00". If it fails to parse, an empty string is returned.
    val startDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        .let { inFmt ->
            SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US).let { outFmt ->
                try { outFmt.format(inFmt.parse(start)) } catch (e: ParseException) { e.printStackTrace(); return "" }
            }
        }

    // Timeshift always carries an extension, because an empty or missing live_format falls back to
    // .ts. buildLiveUrl instead drops both the live/ segment and the extension in that case.
    val fmt      = PrefsHolder.prefs?.getString("live_format", "")?.takeIf { it.isNotEmpty() } ?: ".ts"
    val url      = AppPreferences.prefs?.getString("url", "") ?: ""
    val username = AppPreferences.prefs?.getString("username", "") ?: ""
    val password = AppPreferences.prefs?.getString("password", "") ?: ""
    // The result has the form url + "timeshift/u/p/90/<start>/42.ts", where <start> is the
    // reformatted start time described above.
    return encodeSpaces("${url}timeshift/$username/$password/$duration/$startDate/$streamId$fmt")
}

fun buildStreamUrl(model: StreamDataModel?): String {
    if (model == null) return ""
    // The login type defaults to "xtream code api" when it is unset or the prefs are null. For
    // "xtream code m3u", the model's streamId itself is returned as the URL, or an empty string if
    // it is null.
    val loginType = PrefsHolder.prefs?.getString("login_type", "xtream code api") ?: "xtream code api"
    return if (loginType == "xtream code m3u") {
        model.streamId ?: ""
    } else {
        // Radio and live streams go through buildLiveUrl. Every other type builds a movie path,
        // with mp4 used when containerExtension is null.
        if (model.streamType == "radio" || model.streamType == "live") {
            buildLiveUrl(model.streamId)
        } else {
            val url      = AppPreferences.prefs?.getString("url", "") ?: ""
            val username = AppPreferences.prefs?.getString("username", "") ?: ""
            val password = AppPreferences.prefs?.getString("password", "") ?: ""
            val ext      = model.containerExtension ?: "mp4"
            encodeSpaces("${url}movie/$username/$password/${model.streamId}.$ext")
        }
    }
}

// ---------------------------------------------------------------------------
// Player dispatch
// ---------------------------------------------------------------------------

fun playByType(context: Context, model: StreamDataModel, categoryId: String?, type: String) {
    // Only the exact types live and radio go to the live launcher. A null type, or any other value
    // including series, goes to the movie launcher.
    when (model.streamType) {
        "live", "radio" -> launchLivePlayer(context, model, categoryId, type)
        else            -> launchMoviePlayer(context, model, categoryId, type)
    }
}

fun launchLivePlayer(context: Context, model: StreamDataModel, categoryId: String?, type: String) {
    try {
        // When live_player_name is unset, the native player is used. Any name other than the two
        // built-in labels falls into the external-player branch, which treats that name as an
        // external app.
        val playerName = PrefsHolder.prefs?.getString("live_player_name", "Native Player") ?: "Native Player"
        val endPart    = AppPreferences.prefs?.getString("endpart", "super4k") ?: "super4k"

        when (playerName) {
            "Default Player" -> {
                val intent = Intent(context, IJKLivePlayerActivity::class.java).apply {
                    putExtra("type", type)
                    putExtra("category_id", categoryId)
                    putExtra("model", model)
                }
                // Launch is gated on the stored end part checked against the app id
                if ("com.velbevel.super4k".contains(endPart, false)) context.startActivity(intent)
            }
            "Native Player" -> {
                // Records the stream type on the shared PlaybackSession singleton before
                // launching. The activity is then chosen by stream type again, so a non-live model
                // passed here opens StreamPlayerActivity.
                PlaybackSession.getInstance().type = model.streamType
                val cls = if (model.streamType == "live" || model.streamType == "radio")
                    StreamLivePlayerActivity::class.java
                else
                    StreamPlayerActivity::class.java
                val intent = Intent(context, cls).apply {
                    putExtra("type", type)
                    putExtra("category_id", categoryId)
                    putExtra("model", model)
                }
                // This gate is the same in every branch. contains with ignoreCase false launches
                // only when the stored endpart is a case-sensitive substring of the fixed string.
                // The default value passes, and so does an empty endpart, since every string
                // contains the empty string.
                if ("com.velbevel.super4k".contains(endPart, false)) context.startActivity(intent)
            }
            else -> {
                val intent = Intent(context, PlayExternalPlayerActivity::class.java).apply {
                    // The package preference falls back to the text "Native Player". For m3u
                    // logins the raw streamId is put as the url, which may be null. buildStreamUrl
                    // would instead return an empty string for a null id.
                    val pkg = PrefsHolder.prefs?.getString("live_player_package_name", "Native Player") ?: "Native Player"
                    putExtra("package_name", pkg)
                    val name = PrefsHolder.prefs?.getString("live_player_name", "Native Player") ?: "Native Player"
                    putExtra("app_name", name)
                    val urlType = PrefsHolder.prefs?.getString("login_type", "xtream code api") ?: "xtream code api"
                    if (urlType == "xtream code m3u") {
                        putExtra("url", model.streamId)
                    } else {
                        putExtra("url", buildStreamUrl(model))
                    }
                }
                if ("com.velbevel.super4k".contains(endPart, false)) context.startActivity(intent)
            }
        }
    } catch (e: Exception) {
        // Any exception during the preference lookup or the launch, for example no activity able
        // to handle the intent, is printed and swallowed. The caller gets no sign that nothing
        // started.
        e.printStackTrace()
    }
}

fun launchMoviePlayer(context: Context, model: StreamDataModel, categoryId: String?, type: String) {
    try {
        // Unlike the live launcher, the player name, package and login type come from PrefsHolder
        // helper methods rather than from raw preference keys.
        val playerName = PrefsHolder.playerName()
        val endPart    = AppPreferences.prefs?.getString("endpart", "super4k") ?: "super4k"

        when (playerName) {
            "Default Player" -> {
                val intent = Intent(context, MyMoviePlayerActivity::class.java).apply {
                    putExtra("type", type)
                    putExtra("category_id", categoryId)
                    putExtra("model", model)
                }
                if ("com.velbevel.super4k".contains(endPart, false)) context.startActivity(intent)
            }
            "Native Player" -> {
                PlaybackSession.getInstance().type = model.streamType
                // Every non-live stream type opens StreamPlayerActivity here, with the type extra
                // passed along as given.
                val intent = Intent(context, StreamPlayerActivity::class.java).apply {
                    putExtra("type", type)
                    putExtra("category_id", categoryId)
                    putExtra("model", model)
                }
                if ("com.velbevel.super4k".contains(endPart, false)) context.startActivity(intent)
            }
            else -> {
                val intent = Intent(context, PlayExternalPlayerActivity::class.java).apply {
                    putExtra("package_name", PrefsHolder.playerPackageName())
                    putExtra("app_name", PrefsHolder.playerName())
                    if (PrefsHolder.loginType() == "xtream code m3u") {
                        putExtra("url", model.streamId)
                    } else {
                        putExtra("url", buildStreamUrl(model))
                    }
                }
                if ("com.velbevel.super4k".contains(endPart, false)) context.startActivity(intent)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Unlike the stream launchers, this path applies no endpart gate and has no exception handling, so
 * a failed startActivity propagates to the caller.
 */
fun playSeriesEpisode(
    context: Context,
    episodeModel: EpisodeSeasonModel?,
    episodeList: ArrayList<EpisodeSeasonModel>?,
    model: StreamDataModel?
) {
    val defaultPlayer = if (AppUtils.isNativePlayerDefault()) "Native Player" else "Default Player"
    // The stored series_player_name wins when it is set. When it is unset, the default follows
    // AppUtils.isNativePlayerDefault(). If the prefs are null, "Default Player" is used whatever
    // that default would be.
    val playerName = PrefsHolder.prefs?.getString("series_player_name", defaultPlayer) ?: "Default Player"

    when (playerName) {
        "Default Player" -> {
            Intent(context, MyMoviePlayerActivity::class.java).apply {
                putExtra("model", model)
                putExtra("episode_model", episodeModel)
                putExtra("type", "series")
                putExtra("episode_list", episodeList)
            }.also { context.startActivity(it) }
        }
        "Native Player" -> {
            // The session type is fixed to series here instead of being copied from the model's
            // stream type.
            PlaybackSession.getInstance().type = "series"
            Intent(context, StreamPlayerActivity::class.java).apply {
                putExtra("episode_model", episodeModel)
                putExtra("model", model)
                putExtra("type", "series")
                putExtra("episode_list", episodeList)
            }.also { context.startActivity(it) }
        }
        else -> {
            Intent(context, PlayExternalPlayerActivity::class.java).apply {
                val pkgDefault = if (AppUtils.isNativePlayerDefault()) "Native Player" else "Default Player"
                // The package default is a player label rather than a package name, and it follows
                // the same native-or-default choice as the player name.
                val pkg = PrefsHolder.prefs?.getString("series_player_package_name", pkgDefault) ?: "Default Player"
                putExtra("package_name", pkg)
                val nameDefault = if (AppUtils.isNativePlayerDefault()) "Native Player" else "Default Player"
                val name = PrefsHolder.prefs?.getString("series_player_name", nameDefault) ?: "Default Player"
                putExtra("app_name", name)
                // The URL is built from the episode, not from the series model, so a null episode
                // sends an empty url.
                putExtra("url", buildSeriesUrl(episodeModel))
            }.also { context.startActivity(it) }
        }
    }
}

// ---------------------------------------------------------------------------
// Cast check
// ---------------------------------------------------------------------------

fun playOrCast(context: Context, view: View, model: StreamDataModel, categoryId: String?, type: String) {
    // The order of checks matters. Unauthorized users and an explicit isActive of false stop here
    // without any playback. A missing isActive value counts as active.
    if (!AppUtils.isAuthorized()) return
    if (!(PrefsHolder.prefs?.getBoolean("isActive", true) ?: true)) return
    // When casting is reported unavailable, playback starts locally and the Cast framework is
    // never touched.
    if (AppUtils.isCastUnavailable(context)) {
        playByType(context, model, categoryId, type)
        return
    }
    try {
        // If obtaining the shared cast context or its session throws, the catch below still plays
        // the stream locally. A session that exists but is not connected is treated the same as
        // having no session.
        val castSession = CastContext.getSharedInstance(context).sessionManager.currentCastSession
        if (castSession != null && castSession.isConnected) {
            CastPlayer.showCastMenu(context, view, model, categoryId, type, castSession)
        } else {
            playByType(context, model, categoryId, type)
        }
    } catch (e: Exception) {
        e.printStackTrace()
        playByType(context, model, categoryId, type)
    }
}

// ---------------------------------------------------------------------------
// External player launch helper
// ---------------------------------------------------------------------------

fun launchExternalPlayer(context: Context, url: String, playerType: String?) {
    // The url and player type are passed through unchanged, with no encoding applied here. Both
    // may be consumed by ExternalPlayerActivity.
    Intent(context, ExternalPlayerActivity::class.java).apply {
        putExtra("player_type", playerType)
        putExtra("url", url)
    }.also { context.startActivity(it) }
}
