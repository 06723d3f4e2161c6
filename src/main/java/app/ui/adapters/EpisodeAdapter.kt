/*
 * Binds a list of series episodes into RecyclerView rows with title, duration, release date, plot
 * and a thumbnail, and hides each text view whose value is missing. A tap on any of a row's three
 * areas goes through playEpisode. That either plays at once through playSeriesEpisode or, on a
 * non-TV device with a connected cast session, first shows a cast popup. A long press on the same
 * areas calls showEpisodeMenu, which lists a cast entry and the stored external players. Both
 * paths first require a network and the "isActive" preference, and do nothing otherwise.
 * posterUrls supplies random fallback artwork for rows and menus.
 */
package app.ui.adapters

import android.content.Context
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import app.core.AppUtils
import app.core.NetworkChecker
import app.core.OptionsMenuListener
import app.core.StorageUtils
import app.core.CastPlayer
import app.core.EpisodeExternalPlayerMenuListener
import app.core.playSeriesEpisode
import app.query.BackupDatabaseHelper
import app.query.PrefsHolder
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.super4k.R
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.Session
import java.net.MalformedURLException
import kotlin.jvm.internal.Ref

/**
 * The episodes list is read by position on each bind and is also passed whole to playSeriesEpisode
 * and OptionsMenuListener. posterUrls may be null or empty, and streamData is only forwarded to
 * playback.
 */
class EpisodeAdapter(
    var episodes: ArrayList<EpisodeSeasonModel>,
    val context: Context,
    var posterUrls: ArrayList<String>?,
    var streamData: StreamDataModel?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Looks up the row's views once when the holder is created. outerLayout, oneOuterLayout and
     * playLayout are the tap and long-press targets.
     */
    inner class EpisodeViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        var titleView: TextView = itemView.findViewById(R.id.tv_title)
        var durationView: TextView = itemView.findViewById(R.id.tv_episode_duration)
        var plotView: TextView = itemView.findViewById(R.id.tv_plot)
        var releaseDateView: TextView = itemView.findViewById(R.id.tv_episode_release_date)
        var imageView: ImageView = itemView.findViewById(R.id.img)
        var outerLayout: RelativeLayout = itemView.findViewById(R.id.rl_outer)
        var plotLayout: LinearLayout = itemView.findViewById(R.id.ll_plot)
        var oneOuterLayout: LinearLayout = itemView.findViewById(R.id.ll_one_outer)
        var playLayout: RelativeLayout = itemView.findViewById(R.id.rl_play)
    }

    override fun getItemCount(): Int = episodes.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast depends on onCreateViewHolder only ever creating EpisodeViewHolder. Any other
        // holder type would throw ClassCastException here.
        val epHolder = holder as EpisodeViewHolder
        val episode = episodes[position]

        // Title
        episode.title?.takeIf { it.isNotEmpty() }?.let { value ->
            epHolder.titleView.visibility = View.VISIBLE
            // Visibility is set in both branches because recycled holders keep the previous row's
            // state. A null title and an empty title both hide the view.
            epHolder.titleView.text = value
        } ?: run { epHolder.titleView.visibility = View.GONE }

        // Duration
        episode.duration?.takeIf { it.isNotEmpty() }?.let { duration ->
            epHolder.durationView.visibility = View.VISIBLE
            // On TV the bare duration is shown, for example "45 min". Other devices prefix the
            // localized duration label and a space.
            val label = if (AppUtils.isTelevision(context)) {
                duration
            } else {
                context.getString(R.string.duration) + " " + duration
            }
            epHolder.durationView.text = label
        } ?: run { epHolder.durationView.visibility = View.GONE }

        // Release date
        episode.releaseDate?.takeIf { it.isNotEmpty() }?.let { releaseDate ->
            epHolder.releaseDateView.visibility = View.VISIBLE
            // The release date always gets the localized label prefix, whatever the device type.
            epHolder.releaseDateView.text = context.getString(R.string.release_date) + " " + releaseDate
        } ?: run { epHolder.releaseDateView.visibility = View.GONE }

        // Image
        val rawImage = episode.movieImage
        // One random poster is picked on each bind, so a row without its own image may show a
        // different poster after rebinding. A null or empty posterUrls gives an empty string.
        val fallbackImage = posterUrls?.takeIf { it.isNotEmpty() }?.random().orEmpty()
        val imageUrl = if (rawImage.isNullOrEmpty()) {
            fallbackImage
        } else {
            try {
                // The episode's own image is used only if it passes both URLUtil.isValidUrl and
                // the Patterns.WEB_URL match. Otherwise the poster fallback is used.
                if (URLUtil.isValidUrl(rawImage) && Patterns.WEB_URL.matcher(rawImage).matches()) {
                    rawImage
                } else {
                    fallbackImage
                }
            } catch (e: MalformedURLException) {
                fallbackImage
            } catch (e: Exception) {
                // Any other exception is printed and also falls back to the poster, so binding
                // continues.
                e.printStackTrace()
                fallbackImage
            }
        }
        // Receives the episode URL, a poster URL, or an empty string when neither is available.
        StorageUtils.loadImage(context, imageUrl, epHolder.imageView)

        // Click listeners
        epHolder.outerLayout.setOnClickListener { playEpisode(it, episode) }
        // All three areas share the same handler, so a tap anywhere on the row starts the same
        // play flow for this episode.
        epHolder.oneOuterLayout.setOnClickListener { playEpisode(it, episode) }
        epHolder.playLayout.setOnClickListener { playEpisode(it, episode) }

        // Returning true consumes the long press, so the click listener does not also fire after
        // the menu opens.
        epHolder.playLayout.setOnLongClickListener {
            showEpisodeMenu(epHolder, episode)
            true
        }
        epHolder.oneOuterLayout.setOnLongClickListener {
            showEpisodeMenu(epHolder, episode)
            true
        }
        epHolder.outerLayout.setOnLongClickListener {
            showEpisodeMenu(epHolder, episode)
            true
        }

        // Plot
        val plot = episode.plot
        // "N/A" in any letter case counts as no plot, and both the text and its container are
        // hidden.
        if (plot.isNullOrEmpty() || plot.equals("N/A", ignoreCase = true)) {
            epHolder.plotView.visibility = View.GONE
            epHolder.plotLayout.visibility = View.GONE
        } else {
            epHolder.plotView.visibility = View.VISIBLE
            epHolder.plotLayout.visibility = View.VISIBLE
            epHolder.plotView.text = plot
        }
    }

    /**
     * Anchors the popup to oneOuterLayout whichever area was long-pressed. hasMenuItems turns true
     * only when a connected cast session or at least one external player exists, and the popup is
     * shown only then. Nothing happens when offline or when the preference check fails.
     */
    fun showEpisodeMenu(holder: EpisodeViewHolder, episode: EpisodeSeasonModel) {
        val posterUrl = posterUrls?.takeIf { it.isNotEmpty() }?.random().orEmpty()
        var hasMenuItems = false
        if (NetworkChecker.isNetworkAvailable()) {
            // Comparing with != false means missing prefs or a missing key count as active. Only a
            // stored false blocks the menu.
            if (PrefsHolder.prefs?.getBoolean("isActive", true) != false) {
                val popupMenu = PopupMenu(context, holder.oneOuterLayout)
                popupMenu.inflate(R.menu.menu_only_vls_mx)
                // Holds the current cast session in a reference object that is handed to the menu
                // listener. It stays null if the cast lookup below throws.
                val sessionRef = Ref.ObjectRef<Session?>()
                val streamType = "series"
                if (streamType == "recent_watch_series") {
                    try {
                        popupMenu.menu.getItem(3).isVisible = true
                        hasMenuItems = true
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                try {
                    // If CastContext lookup or session access throws, the error is printed, item 2
                    // keeps its inflated visibility, and sessionRef stays empty.
                    sessionRef.element = CastContext.getSharedInstance(context).sessionManager.currentCastSession
                    val session = sessionRef.element
                    var hasOpenSession = session != null && session.isConnected
                    hasMenuItems = hasMenuItems or hasOpenSession
                    // Index 2 of the inflated menu_only_vls_mx is shown only for a connected
                    // session.
                    popupMenu.menu.getItem(2).isVisible = hasOpenSession
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // External players are read from the database on every long press and added to the
                // popup by CastPlayer.populatePlayerMenu.
                val players = BackupDatabaseHelper(context).getExternalPlayers()
                if (players.isNotEmpty()) {
                    hasMenuItems = true
                    CastPlayer.populatePlayerMenu(popupMenu, players)
                }

                // The listener gets the player list, the popup, the shared session reference and
                // one poster URL, which is an empty string when there are none.
                popupMenu.setOnMenuItemClickListener(
                    EpisodeExternalPlayerMenuListener(
                        players,
                        context,
                        episode,
                        popupMenu,
                        sessionRef,
                        posterUrl,
                        null
                    )
                )

                // The listener is attached even when the popup stays hidden.
                if (hasMenuItems) {
                    popupMenu.show()
                }
            }
        }
    }

    /**
     * The view type is ignored, so every row uses the same layout. attachToRoot is false because
     * RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        i: Int
    ): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.custom_episode_view_adapter, viewGroup, false)
        return EpisodeViewHolder(itemView)
    }

    /**
     * The tapped view anchors the cast popup. Offline or inactive means nothing happens. On TV, or
     * with no connected session, playback starts at once. With a connected session, menu_play_cast
     * opens with OptionsMenuListener.
     */
    fun playEpisode(view: View, episode: EpisodeSeasonModel) {
        if (NetworkChecker.isNetworkAvailable()) {
            if (PrefsHolder.prefs?.getBoolean("isActive", true) != false) {
                if (!AppUtils.isTelevision(context)) {
                    try {
                        val activeSession = CastContext.getSharedInstance(context).sessionManager.currentCastSession
                        if (activeSession != null && activeSession.isConnected) {
                            // Unlike showEpisodeMenu, the poster here stays null when posterUrls
                            // is null or empty.
                            val posterUrl = posterUrls?.takeIf { it.isNotEmpty() }?.random()
                            // The local name refers to the same list as the property, not a copy.
                            val episodes = episodes
                            val popupMenu = PopupMenu(context, view)
                            popupMenu.inflate(R.menu.menu_play_cast)
                            popupMenu.setOnMenuItemClickListener(
                                OptionsMenuListener(
                                    context,
                                    episode,
                                    episodes,
                                    activeSession,
                                    posterUrl
                                )
                            )
                            popupMenu.show()
                        } else {
                            playSeriesEpisode(context, episode, episodes, streamData)
                        }
                    } catch (e: Exception) {
                        // Any failure in the cast check is printed and logged, then the episode
                        // plays directly, so a tap still starts playback.
                        e.printStackTrace()
                        Log.e("df", "" + e)
                        playSeriesEpisode(context, episode, episodes, streamData)
                    }
                } else {
                    playSeriesEpisode(context, episode, episodes, streamData)
                }
            }
        }
    }
}
