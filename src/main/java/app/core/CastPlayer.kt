/*
 * Builds the popup menus shown for a stream or profile and carries out what their items do:
 * casting to a Cast session, opening external players, adding or removing favourite and playlist
 * rows, deleting recent-watch entries, and starting recording or catch-up. Favourite changes go
 * through DatabaseHelper2 and report back through a BooleanCallback, after which the cached list
 * for that stream type is cleared. Casting first builds MediaMetadata, then finds the URL. Live
 * and radio URLs are requested through OkHttp and handled by CastLiveCallback. Other URLs can
 * first go through RedirectResolver and are then loaded on the main looper. Settings come from the
 * shared PrefsHolder and AppPreferences preferences.
 */
package app.core

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import app.callbacks.ActionCallback
import app.callbacks.ClearCallback
import app.cache.LiveCache
import app.cache.MovieCache
import app.cache.SeriesCache
import app.callbacks.BooleanCallback
import app.callbacks.ContextMenuListener
import app.callbacks.ItemActionListener
import app.callbacks.MenuActionCallback
import app.cast.CastLiveCallback
import app.cast.RedirectResolver
import app.dialogs.DeleteConfirmDialog
import app.listeners.ToastUtils
import app.query.AppPreferences
import app.query.BackupDatabaseHelper
import app.query.DatabaseHelper
import app.query.DatabaseHelper2
import app.query.PrefsHolder
import app.query.StreamQueries
import com.velbevel.devplayer.activities.CatchUpActivity
import com.velbevel.devplayer.activities.PlayExternalPlayerActivity
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.devplayer.models.ExternalPlayerModelClass
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.super4k.R
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.common.images.WebImage
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Casting, favourite handling and popup menus for streams
 */
object CastPlayer {

    /**
     * Sets the cached item list for "movie", "live" or "series" to null. Any other type, or null,
     * changes nothing.
     */
    @JvmStatic
    fun clearCacheForType(type: String?) {
        when (type) {
            "movie" -> MovieCache.items = null
            "live"  -> LiveCache.items = null
            "series"-> SeriesCache.items = null
        }
    }

    /**
     * Each player becomes a menu item whose id and order are its list index, so the third player
     * gets id 2. The click handler in showStreamOptionsMenu finds the player by matching the
     * clicked id against these indexes.
     */
    @JvmStatic
    fun populatePlayerMenu(popup: PopupMenu, players: ArrayList<ExternalPlayerModelClass>) {
        if (players.isNotEmpty()) {
            val count = players.size
            for (i in 0 until count) {
                popup.menu.add(0, i, i, players[i].name)
            }
        }
    }

    /**
     * Wraps the single model in a list and inserts it into the "favourite" table. A result above
     * zero counts as success and anything else as failure. A null model does nothing, and the
     * callback is never called.
     */
    @JvmStatic
    fun addToFavourites(context: Context, model: StreamDataModel?, callback: BooleanCallback) {
        if (model != null) {
            val list = ArrayList<StreamDataModel>()
            list.add(model)
            val result = DatabaseHelper2(context).insertStreams(list, "favourite", false)
            if (result > 0) {
                callback.onResult(true)
                ToastUtils.showToast(context.getString(R.string.add_to_fav), 2000, 1)
            } else {
                callback.onResult(false)
                CustomToast.makeCustomToast(context, context.getString(R.string.error_on_adding_fav), 3000, 3).show()
            }
        }
    }

    /**
     * Deletes the row for this stream and the current user from the table chosen by type. The
     * callback gets false when a row was deleted and true when none was, so the flag reports
     * whether the item is still stored. A null model does nothing.
     */
    @JvmStatic
    fun removeFromFavourites(context: Context, model: StreamDataModel?, type: String, callback: BooleanCallback) {
        if (model != null) {
            val streamType = model.streamType
            // Series are keyed by seriesId and every other type by streamId. The column picked a
            // few lines below must follow the same rule, or the delete matches nothing.
            val id = if (streamType == "series") model.seriesId else model.streamId
            var res = 0
            val helper = DatabaseHelper2(context)
            try {
                helper.database = helper.writableDatabase
                val tbl = StreamQueries.getTableName(type)
                val column = if (streamType == "series") "series_id" else "stream_id"
                // With no stored userId, or no preferences at all, the delete uses "-1" as the
                // user.
                val userId = PrefsHolder.prefs?.getString("userId", "-1") ?: "-1"
                // res stays 0 when the database is null or anything above throws, so those cases
                // take the error branch.
                res = helper.database?.delete(tbl, "$column=? AND userid=?", arrayOf(id.toString(), userId)) ?: 0
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Runs after success and after a caught exception, so the writable database is
                // closed on both paths.
                helper.database?.close()
            }
            if (res > 0) {
                // Only the exact type "playlist" gets the playlist messages. Every other type,
                // "favourite" included, gets the favourite messages.
                if (type == "playlist")
                    ToastUtils.showToast(context.getString(R.string.remove_from_playlist), 2000, 1)
                else
                    ToastUtils.showToast(context.getString(R.string.remove_from_fav), 2000, 1)
                callback.onResult(false)
            } else {
                if (type == "playlist")
                    ToastUtils.showToast(context.getString(R.string.error_add_playlist_data), 3000, 3)
                else
                    ToastUtils.showToast(context.getString(R.string.error_on_remove_tofav), 3000, 3)
                callback.onResult(true)
            }
        }
    }

    /**
     * Inflates the profile edit menu and passes clicks to EditDeleteMenuListener with the given
     * callback.
     */
    @JvmStatic
    fun showProfileEditMenu(context: Context, view: View, callback: MenuActionCallback?) {
        val popup = PopupMenu(context, view)
        popup.menuInflater.inflate(R.menu.menu_profile_edit, popup.menu)
        popup.setOnMenuItemClickListener(EditDeleteMenuListener(callback))
        popup.show()
    }

    /**
     * Returns without doing anything when there is no session. Live and radio streams are fetched
     * through OkHttp and handed to CastLiveCallback. Every other type shows a loading dialog and
     * then loads a buffered "video/mp4" MediaInfo built from the URL that buildStreamUrl returns.
     */
    @JvmStatic
    fun castStream(context: Context, castSession: CastSession?, model: StreamDataModel) {
        if (castSession == null) return
        val icon = model.streamIcon
        val meta = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)
        meta.putString("com.google.android.gms.cast.metadata.TITLE", model.name ?: "")
        if (!icon.isNullOrEmpty()) meta.addImage(WebImage(Uri.parse(icon)))
        val type = model.streamType
        if (type == "live" || type == "radio") {
            val client = castSession.remoteMediaClient
            val streamId = model.streamId
            var ext = PrefsHolder.prefs?.getString("cast_live_format", ".m3u8") ?: ".m3u8"
            val url = if (ext.isEmpty())
                encodeSpaces((AppPreferences.prefs?.getString("url", "") ?: "") + (AppPreferences.prefs?.getString("username", "") ?: "") + "/" + (AppPreferences.prefs?.getString("password", "") ?: "") + "/" + streamId)
            else
                encodeSpaces((AppPreferences.prefs?.getString("url", "") ?: "") + "live/" + (AppPreferences.prefs?.getString("username", "") ?: "") + "/" + (AppPreferences.prefs?.getString("password", "") ?: "") + "/" + streamId + ext)
            Log.e("URL", "stream->$streamId")
            val httpClient = OkHttpClient()
            // CastLiveCallback gets the metadata, this main-looper handler, the session's remote
            // media client and the context, and handles the enqueued response.
            val mainHandler = Handler(Looper.getMainLooper())
            val requestBuilder = Request.Builder()
            requestBuilder.url(url)
            httpClient.newCall(requestBuilder.build()).enqueue(
                CastLiveCallback(meta, mainHandler, client, context))
        } else {
            val urlBase = buildStreamUrl(model)
            val handler = Handler(Looper.getMainLooper())
            LoadingDialog.showLoading(context)
            val make = object : ItemActionListener {
                override fun onItemSelected(value: String) {
                    LoadingDialog.dismissLoading()
                    // The resolved value is used only if it starts with "http". An empty string or
                    // any other text falls back to urlBase.
                    val hls = if (value.isNotEmpty() && value.startsWith("http")) value else urlBase
                    val info = MediaInfo.Builder(hls)
                        .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                        .setContentType("video/mp4")
                        .setMetadata(meta)
                        .build()
                    // OkHttp runs enqueue callbacks on a background thread, so the load is posted
                    // to the main-looper handler. It then runs on the UI thread no matter which
                    // thread called onItemSelected.
                    handler.post(CastMediaLoadRunnable(info, castSession, context, 0))
                }
            }
            // If redirect casting is off, or building or enqueueing the request throws, make is
            // called at once with urlBase. That still dismisses the loading dialog and casts the
            // unresolved URL.
            try {
                if (PrefsHolder.prefs?.getBoolean("isRedirectionCastEnable", false) == true) {
                    val client = OkHttpClient()
                    val requestBuilder = Request.Builder()
                    requestBuilder.url(urlBase)
                    client.newCall(requestBuilder.build()).enqueue(RedirectResolver(make, urlBase))
                } else {
                    make.onItemSelected(urlBase)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                make.onItemSelected(urlBase)
            }
        }
    }

    /**
     * Follows the same flow as the non-live branch of castStream, but takes its URL from
     * buildSeriesUrl. Here any non-empty resolved value is accepted without the "http" check. A
     * null model gives an empty title.
     */
    @JvmStatic
    fun castEpisode(
        context: Context,
        castSession: CastSession?,
        model: EpisodeSeasonModel?,
        cover: String?
    ) {
        if (castSession == null) return
        val meta = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)
        meta.putString("com.google.android.gms.cast.metadata.TITLE", model?.title ?: "")
        // Picks the image in this order: the episode's movieImage, then the cover passed in, then
        // none. An empty result adds no image.
        val img = if (!model?.movieImage.isNullOrEmpty()) model?.movieImage!!
                  else if (!cover.isNullOrEmpty()) cover
                  else ""
        if (img.isNotEmpty()) meta.addImage(WebImage(Uri.parse(img)))
        val url = buildSeriesUrl(model)
        val handler = Handler(Looper.getMainLooper())
        LoadingDialog.showLoading(context)
        val make = object : ItemActionListener {
            override fun onItemSelected(value: String) {
                LoadingDialog.dismissLoading()
                // An empty resolved value falls back to the series URL.
                val info = MediaInfo.Builder(if (value.isEmpty()) url else value)
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setContentType("video/mp4")
                    .setMetadata(meta)
                    .build()
                handler.post(CastMediaLoadRunnable(info, castSession, context, 1))
            }
        }
        try {
            if (PrefsHolder.prefs?.getBoolean("isRedirectionCastEnable", false) == true) {
                val client = OkHttpClient()
                val requestBuilder = Request.Builder()
                requestBuilder.url(url)
                client.newCall(requestBuilder.build()).enqueue(RedirectResolver(make, url))
            } else {
                make.onItemSelected(url)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            make.onItemSelected(url)
        }
    }

    /**
     * Inflates the play/cast menu and passes clicks to OptionsMenuListener with the model, player,
     * token and session.
     */
    @JvmStatic
    fun showCastMenu(context: Context, view: View, model: StreamDataModel, player: String?, token: String, session: CastSession?) {
        val popup = PopupMenu(context, view)
        popup.menuInflater.inflate(R.menu.menu_play_cast, popup.menu)
        popup.setOnMenuItemClickListener(OptionsMenuListener(model, context, player, token, session))
        popup.show()
    }

    /**
     * Sets the visibility of each menu item from the section and the model, and appends one item
     * per external player. It then handles clicks on those player items and on the fixed actions.
     */
    @JvmStatic
    fun showStreamOptionsMenu(context: Context, view: View, model: StreamDataModel, section: String, listener: ContextMenuListener) {
        var externalPlayers: ArrayList<ExternalPlayerModelClass>? = ArrayList()
        val popup = PopupMenu(context, view)
        popup.menuInflater.inflate(R.menu.menu_option_vls_mx_dwnld_fav, popup.menu)
        popup.menu.findItem(R.id.add_to_playlist).setVisible(true)
        // Inside a playlist the add item is hidden and the remove item is shown instead.
        if (section == "playlist") {
            popup.menu.findItem(R.id.add_to_playlist).setVisible(false)
            popup.menu.findItem(R.id.remove_from_playlist).setVisible(true)
        }
        // The favourite section is trusted without a lookup. In every other section the favourite
        // or unfavourite item is chosen by checking whether the model exists in the "favourite"
        // table.
        if (section == "favourite") {
            popup.menu.findItem(R.id.unfavorite).setVisible(true)
            popup.menu.findItem(R.id.favoirte).setVisible(false)
        } else if (DatabaseHelper2(context).exists(model, "favourite")) {
            popup.menu.findItem(R.id.unfavorite).setVisible(true)
            popup.menu.findItem(R.id.favoirte).setVisible(false)
        } else {
            popup.menu.findItem(R.id.unfavorite).setVisible(false)
            popup.menu.findItem(R.id.favoirte).setVisible(true)
        }
        // Delete is shown for the two recent-watch sections and for items in category "-4". In all
        // other cases it keeps the visibility set in the menu resource.
        if (section == "recent_watch_movie" || section == "recent_watch_series") {
            popup.menu.findItem(R.id.delete).setVisible(true)
        } else if ((model.categoryId ?: "") == "-4") {
            popup.menu.findItem(R.id.delete).setVisible(true)
        }
        // Stays null for series. It also stays null if getting CastContext throws, in which case
        // play_with_cast keeps its inflated visibility.
        var castSession: CastSession? = null
        try {
            if (model.streamType != "series") {
                castSession = CastContext.getSharedInstance(context).sessionManager.currentCastSession
                popup.menu.findItem(R.id.play_with_cast).setVisible(castSession?.isConnected == true)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            Log.e("df", "" + ex)
        }
        if (model.streamType == "series") {
            // Series get external-player items only when login_type is "xtream code m3u". The
            // default "xtream code api" adds none, so externalPlayers stays an empty list.
            if ((PrefsHolder.prefs?.getString("login_type", "xtream code api") ?: "xtream code api") == "xtream code m3u") {
                val players = BackupDatabaseHelper(context).getExternalPlayers()
                externalPlayers = players
                populatePlayerMenu(popup, players)
            }
        } else if (model.streamType == "live") {
            val players = BackupDatabaseHelper(context).getExternalPlayers()
            externalPlayers = players
            populatePlayerMenu(popup, players)
            // Catch-up is shown only when catchup is exactly "1".
            popup.menu.findItem(R.id.catchup).setVisible(model.catchup.equals("1", ignoreCase = false))
            popup.menu.findItem(R.id.recording).setVisible(true)
        } else {
            val players = BackupDatabaseHelper(context).getExternalPlayers()
            externalPlayers = players
            populatePlayerMenu(popup, players)
            popup.menu.findItem(R.id.recording).setVisible(false)
        }
        popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                // Both the external-player loop and the when block below run for every click. A
                // player launch also needs AppUtils.isAuthorized() and "isActive", which defaults to
                // true.
                try {
                    val items = externalPlayers
                    if (!items.isNullOrEmpty()) {
                        val count = items.size
                        for (i in 0 until count) {
                            // Player items were given their list index as id, so a matching index
                            // launches that player with the URL from buildStreamUrl.
                            if (item.itemId == i) {
                                val intent = Intent(context, PlayExternalPlayerActivity::class.java)
                                intent.putExtra("url", buildStreamUrl(model))
                                intent.putExtra("app_name", items[i].name)
                                intent.putExtra("package_name", items[i].packageName)
                                if (AppUtils.isAuthorized() && (PrefsHolder.prefs?.getBoolean("isActive", true) ?: true))
                                    context.startActivity(intent)
                                break
                            }
                        }
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                when (item.itemId) {
                    // For series, or when no session was found, castSession is null and castStream
                    // returns without casting.
                    R.id.play_with_cast -> castStream(context, castSession, model)
                    R.id.play_with_mx -> {
                        if (AppUtils.isAuthorized() && (PrefsHolder.prefs?.getBoolean("isActive", true) ?: true))
                            launchExternalPlayer(context, buildStreamUrl(model), "mx")
                        popup.dismiss()
                    }
                    R.id.play_with_vlc -> {
                        if (AppUtils.isAuthorized() && (PrefsHolder.prefs?.getBoolean("isActive", true) ?: true))
                            launchExternalPlayer(context, buildStreamUrl(model), "vlc")
                        popup.dismiss()
                    }
                    // The cached list for the model's type is cleared as soon as addToFavourites
                    // returns, whether or not the insert succeeded.
                    R.id.favoirte -> { addToFavourites(context, model, FavouriteCallback(listener)); clearCacheForType(model.streamType); popup.dismiss() }
                    R.id.unfavorite -> { removeFromFavourites(context, model, "favourite", UnfavouriteCallback(listener)); clearCacheForType(model.streamType); popup.dismiss() }
                    R.id.add_to_playlist -> { listener.onAddToPlaylist(); popup.dismiss() }
                    R.id.remove_from_playlist -> {
                        // Nothing is removed until the user confirms. After removal, onRefreshed
                        // is called whatever the result was.
                        DialogHelper.showConfirmationDialog(context, null, null, object : ClearCallback {
                            override fun onCancel() {}
                            override fun onConfirm() {
                                removeFromFavourites(context, model, "playlist", object : BooleanCallback { override fun onResult(success: Boolean) { listener.onRefreshed() } })
                            }
                        })
                    }
                    R.id.recording -> {
                        // Nothing happens if the storage permission check fails. A stored status
                        // of "processing" blocks a second recording.
                        if (StoragePermission.checkStoragePermission(context)) {
                            val current = PrefsHolder.prefs?.getString("recording_current_status", "")
                            if (current == "processing")
                                ToastUtils.showToast("Recording is already in progress", 3000, 3)
                            else
                                DialogHelper.showRecordingDialog(context, model)
                        }
                    }
                    R.id.delete -> {
                        DeleteConfirmDialog.show(context, object : ActionCallback {
                            override fun onAction() {
                                // Series and recent-watch series rows are deleted by seriesId.
                                // Every other section deletes by streamId.
                                val id = if (section == "series" || section == "recent_watch_series") model.seriesId else model.streamId
                                DatabaseHelper(context).delete(id, section)
                                listener.onDismissed()
                            }
                        })
                    }
                    R.id.catchup -> {
                        context.startActivity(Intent(context, CatchUpActivity::class.java).putExtra("stream_id", model.streamId))
                    }
                }
                // Returns false for every item, including the ones handled above.
                return false
            }
        })
        popup.show()
    }
}
