/*
 * Base holder for stream rows. bind fills the title, a one-letter text logo, the image and the
 * favourite heart, then installs fresh click and long-click listeners. Clicks reach onItemClick,
 * which routes by host activity, list type and the model's stream type to a detail screen, the
 * catch-up screen or playback. Long clicks reach showFavouriteOptions, whose menu callbacks report
 * to the adapter's StreamListener and to the RemoveListener. The model field holds the last bound
 * item; both actions read it, and so does EpgLoadCallback's staleness check.
 */
package app.viewholder

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.NetworkChecker
import app.core.StorageUtils
import app.core.CastPlayer
import app.core.playOrCast
import app.callbacks.ContextMenuListener
import app.listeners.RemoveListener
import app.query.DatabaseHelper2
import app.query.PrefsHolder
import app.ui.adapters.ActionClickListener2
import app.ui.adapters.ItemLongClickListener
import app.ui.adapters.StreamAdapter
import com.bumptech.glide.Glide
import com.velbevel.devplayer.activities.CatchUpActivity
import com.velbevel.devplayer.activities.MovieDetailActivity
import com.velbevel.devplayer.activities.SeriesDetailActivity
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.super4k.R

open class StreamViewHolder(
    val rootView: View,
    @JvmField val context: Context,
    val callback: StreamAdapter.StreamListener,
    val categoryId: String?,
    val streamType: String,
    val removeListener: RemoveListener
) : RecyclerView.ViewHolder(rootView) {

    val titleView: TextView = rootView.findViewById(R.id.tv_title)
    val logoView: TextView = rootView.findViewById(R.id.tvLogo)

    init {
        // Looked up but not used by this holder
        val currentProgramView: TextView = rootView.findViewById(R.id.tvCurrentProgram)
    }

    val imageView: ImageView = rootView.findViewById(R.id.iv_image)
    val heartView: ImageView = rootView.findViewById(R.id.iv_heart)
    /**
     * Stays null until the first bind; both click actions return early while it is null.
     */
    var model: StreamDataModel? = null

    fun bind(model: StreamDataModel?) {
        // The model is stored before the null assertion below, so bind(null) saves null and then
        // throws.
        this.model = model

        // Set Title
        titleView.text = model!!.name

        // Set Logo
        if (!model.name.isNullOrEmpty()) {
            // The logo is the first character of the name, so "Sports" shows "S".
            logoView.text = model.name?.first().toString()
        } else {
            logoView.text = ""
        }

        // Re-enables recycling for this holder on every bind.
        setIsRecyclable(true)

        // Use the first non-empty image field
        val imageUrl = when {
            // Example: with an empty movieImage and a streamIcon set, the streamIcon is used,
            // whatever cover or backdropPath hold.
            !model.movieImage.isNullOrEmpty() -> model.movieImage
            !model.streamIcon.isNullOrEmpty() -> model.streamIcon
            !model.cover.isNullOrEmpty() -> model.cover
            !model.backdropPath.isNullOrEmpty() -> model.backdropPath
            else -> ""
        }

        if (!imageUrl.isNullOrEmpty()) {
            StorageUtils.loadImage(context, imageUrl, imageView)
            logoView.visibility = View.GONE
        } else {
            // Clearing the image stops a recycled view from keeping the previous row's picture;
            // the text logo is shown in its place.
            Glide.with(context).clear(imageView)
            logoView.visibility = View.VISIBLE
        }

        // Favorite Visibility
        if (streamType == "favourite") {
            // Every row in the favourite list counts as a favourite, so the database lookup is
            // skipped.
            heartView.visibility = View.VISIBLE
        } else if (DatabaseHelper2.getInstance().exists(model, "favourite")) {
            heartView.visibility = View.VISIBLE
        } else {
            heartView.visibility = View.GONE
        }

        // Both listeners are rebuilt on every bind so that they carry the model just bound.
        rootView.setOnClickListener(ActionClickListener2(model, this))

        rootView.setOnLongClickListener(ItemLongClickListener(model, this))
    }

    fun showFavouriteOptions(view: View) {
        val currentModel = model ?: return

        // Category "-3" maps to the favourite list, and "-4" to a recent list chosen by
        // streamType; for example, "-4" with streamType "live" gives "recent_watch_movie".
        val listType = when (categoryId) {
            "-3" -> "favourite"
            "-4" -> if (streamType == "series") "recent_watch_series" else "recent_watch_movie"
            else -> streamType
        }
        CastPlayer.showStreamOptionsMenu(
            context,
            view,
            currentModel,
            listType,
            object : ContextMenuListener {
                override fun onAddToPlaylist() {
                    callback.onStreamClick(currentModel)
                }

                override fun onFavouriteChanged(isAdd: Boolean) {
                    if (isAdd) {
                        heartView.visibility = View.VISIBLE
                    } else {
                        heartView.visibility = View.GONE
                    }
                    callback.onFragmentAction(0)
                    // In category "-3", the row goes to removeListener after any favourite change,
                    // whether an add or a removal.
                    if (categoryId == "-3") {
                        removeListener.onRemove(model)
                    }
                }

                override fun onRefreshed() {
                    callback.onFragmentAction(1)
                }

                override fun onDismissed() {
                    callback.onListUpdated(streamType)
                    // In category "-4", dismissing the menu hands the row to removeListener after
                    // the adapter has been told the list changed.
                    if (categoryId == "-4") {
                        removeListener.onRemove(model)
                    }
                }
            }
        )
    }

    //   Click Action  ==============
    fun onItemClick(view: View) {
        val currentModel = model ?: return

        // Inside MovieDetailActivity, a click swaps the movie shown in place instead of starting a
        // new screen.
        if (context is MovieDetailActivity) {
            val activity = context
            activity.currentModel = currentModel
            activity.loadMovieDetails()
            return
        }

        // The tv_archive list opens catch-up with only the stream id, before the model's own
        // stream type is checked.
        if (streamType == "tv_archive") {
            val intent = Intent(context, CatchUpActivity::class.java).apply {
                putExtra("stream_id", currentModel.streamId)
            }
            context.startActivity(intent)
            return
        }

        when (currentModel.streamType) {
            "series" -> {
                val loginType = PrefsHolder.prefs?.getString("login_type", "xtream code api")
                    ?: "xtream code api"
                // For m3u logins, series play directly instead of opening a detail screen. The
                // click is silently dropped when there is no network or when "isActive" is stored
                // as false; a missing key counts as active.
                if (loginType == "xtream code m3u") {
                    if (!NetworkChecker.isNetworkAvailable()) return
                    if (PrefsHolder.prefs?.getBoolean("isActive", true) == false) return
                    playOrCast(context, view, currentModel, categoryId, streamType)
                    return
                }

                val intent = Intent(context, SeriesDetailActivity::class.java)
                intent.putExtra("type", streamType)
                intent.putExtra("model", currentModel)
                context.startActivity(intent)
            }

            "movie" -> {
                val loginType = PrefsHolder.prefs?.getString("login_type", "xtream code api")
                    ?: "xtream code api"
                // Same m3u shortcut as for series: direct playback, guarded by the network and
                // "isActive" checks.
                if (loginType == "xtream code m3u") {
                    if (!NetworkChecker.isNetworkAvailable()) return
                    if (PrefsHolder.prefs?.getBoolean("isActive", true) == false) return
                    playOrCast(context, view, currentModel, categoryId, streamType)
                    return
                }

                val intent = Intent(context, MovieDetailActivity::class.java)
                intent.putExtra("type", streamType)
                intent.putExtra("model", currentModel)
                context.startActivity(intent)
            }

            "live", "radio" -> {
                // Stream types other than series, movie, live and radio fall through and do
                // nothing.
                playOrCast(context, view, currentModel, categoryId, streamType)
            }
        }
    }

    companion object {
        @JvmField
        val DEFAULT_ITEM_TYPE = 0
    }
}
