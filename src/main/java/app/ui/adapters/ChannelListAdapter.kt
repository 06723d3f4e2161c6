/*
 * Shows a RecyclerView of live channels that can be filtered by name or number, and highlights the
 * playing channel when the list is opened from the player. Construction sorts `list` by the stored
 * live sort setting and copies it into `fullList`. The filter searches `fullList`, and both filter
 * results and context-menu removals go through updateList, which diffs against `list` and then
 * rewrites it in place. Each bind loads the logo, sets the favourite and highlight state, and
 * wires click and long-click handlers. Unless EPG is hidden, it also starts either a short EPG
 * request or an external EPG load for the row.
 */
package app.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapters.ExternalEpgLoader
import app.core.ShortEpgFetcher
import app.core.CastPlayer
import app.core.StreamUrlProcessor
import app.diff.StreamDiffCallback
import app.callbacks.ChannelSelectListener
import app.callbacks.ContextMenuListener
import app.query.AppPreferences
import app.query.DatabaseHelper2
import app.query.PrefsHolder
import app.query.StreamQueries
import com.bumptech.glide.Glide
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.super4k.R
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ChannelListAdapter(
    var context: Context,
    @JvmField var list: ArrayList<StreamDataModel>,
    private var currentlyPlayingChannel: StreamDataModel?,
    @JvmField val category: CategoryModel?,
    var isFromPlayer: Boolean,
    @JvmField var listener: ChannelSelectListener
) : RecyclerView.Adapter<ChannelListAdapter.ViewHolder>(), Filterable {

    /**
     * Rows whose num equals this are highlighted in player mode; with no playing channel it is 0,
     * so only a channel numbered 0 could match.
     */
    @JvmField var selectedChannelId = currentlyPlayingChannel?.num ?: 0
    /**
     * One-shot flag: the first bind of the selected row takes focus and clears it, so later
     * rebinds while scrolling don't pull focus back.
     */
    @JvmField var shouldFocusSelected: Boolean = true
    private val favouriteDbHelper = DatabaseHelper2(context)
    /**
     * Unfiltered copy filled once in init; filtering always searches this, while `list` holds what
     * is shown. updateList never touches it, so rows removed from `list` come back on the next
     * filter.
     */
    var fullList: ArrayList<StreamDataModel> = ArrayList()
    /**
     * Set true while performFiltering runs and reset to false in publishResults.
     */
    var isFilterActive = false

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]

        holder.textViewCategoryCount.text = item.num.toString()

        val logoUrl = item.streamIcon
        if (!logoUrl.isNullOrEmpty()) {
            // Remote logos fall back to the app logo both while loading and on failure.
            Glide.with(context)
                .load(logoUrl)
                .placeholder(R.drawable.ic_app_logo)
                .error(R.drawable.ic_app_logo)
                .into(holder.ivChannelLogo)
        } else {
            // Clearing cancels any pending Glide load on this recycled ImageView, so a late image
            // from the row's previous item can't overwrite the static logo.
            Glide.with(context).clear(holder.ivChannelLogo)
            holder.ivChannelLogo.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_app_logo
                )
            )
        }

        holder.textViewCategoryName.text = item.name ?: ""
        // Selected state is set on every row, which a marquee-ellipsized TextView needs in order
        // to scroll.
        holder.textViewCategoryName.isSelected = true

        // Both conditions are needed: outside the player no row is highlighted, even if its number
        // matches.
        if (isFromPlayer && item.num == selectedChannelId) {
            holder.ivPlayIcon.visibility = View.VISIBLE
            holder.mainLayout.background = ContextCompat.getDrawable(context, R.drawable.channel_list_bg)
            holder.textViewCategoryName.setTextColor(
                ContextCompat.getColor(context, R.color.colorAccent)
            )

            if (shouldFocusSelected) {
                holder.outerLayout.requestFocus()
                shouldFocusSelected = false
            }
        } else {
            // Holders are recycled, so the highlight must be undone explicitly; defaultNameColors
            // restores the colours the layout had before any accent was applied.
            holder.mainLayout.background = ContextCompat.getDrawable(context, R.drawable.shape_blank_focus)
            holder.ivPlayIcon.visibility = View.GONE
            holder.textViewCategoryName.setTextColor(holder.defaultNameColors)
        }

        holder.itemView.setOnLongClickListener {

            // Category id "-3" maps to "favourite", "-4" to "recent_watch_movie", and any other id
            // or a null category to "live".
            val categoryId = category?.categoryId

            val type = when (categoryId) {
                "-3" -> "favourite"
                "-4" -> "recent_watch_movie"
                else -> "live"
            }

            CastPlayer.showStreamOptionsMenu(
                context,
                holder.itemView,
                item,
                type,

                object :ContextMenuListener {
                    override fun onAddToPlaylist() = Unit

                    override fun onFavouriteChanged(isFavourite: Boolean) {
                        holder.iv_heart.setVisibility(
                            if (isFavourite) View.VISIBLE else View.GONE
                        )
                    }

                    override fun onRefreshed() = Unit

                    override fun onDismissed() {
                        // A copy is required because updateList clears `list` and then refills it
                        // from its argument; passing `list` itself would leave it empty.
                        val modifiedList = ArrayList(list)
                        modifiedList.remove(item)
                        updateList(modifiedList)
                    }
                }
            )
            // Returning true consumes the long press so it doesn't also fire the click listener.
            true
        }
        // Both branches are set on every bind, because a recycled holder may still show the heart
        // from a previous favourite item.
        if(favouriteDbHelper.exists(item, "favourite")) {
            holder.iv_heart.visibility = View.VISIBLE
        }
        else{
            holder.iv_heart.visibility = View.GONE
        }

        holder.itemView.setOnClickListener(ActionClickListener2(this, item))

        // Calling setEpgVisible with true hides the EPG views, so a true hideEpg value hides them
        // and false shows them.
        val hideEpg = PrefsHolder.prefs?.getBoolean("hideEpg", false) ?: false
        if (hideEpg) {
            holder.setEpgVisible(true)
        } else {
            holder.setEpgVisible(false)

            // External EPG is assumed enabled when the preference is missing.
            val externalEpgEnabled = PrefsHolder.prefs?.getBoolean(
                "external_epg",
                true
            ) ?: true

            if (!externalEpgEnabled) {
                // Login type is read from PrefsHolder, but the server url below comes from
                // AppPreferences.
                val loginType = PrefsHolder.prefs?.getString(
                    "login_type",
                    "xtream code api"
                ) ?: "xtream code api"

                // For the "xtream code m3u" login both the base url and the stream id are
                // extracted by StreamUrlProcessor; for other login types the raw values are used.
                val baseUrl = if (loginType == "xtream code m3u") {
                    StreamUrlProcessor.extractBaseUrl(AppPreferences.prefs?.getString("url", "") ?: "")
                } else {
                    AppPreferences.prefs?.getString("url", "") ?: ""
                }

                val streamBaseUrl = if (loginType == "xtream code m3u") {
                    StreamUrlProcessor.extractStreamId(item.streamId)
                } else {
                    item.streamId
                }

                // The short EPG request is skipped when either the base url or the stream id is
                // null or empty, leaving the programme line unfilled.
                if (!baseUrl.isNullOrEmpty() && !streamBaseUrl.isNullOrEmpty()) {
                    val callback = EpgCallback(holder, this)
                    ShortEpgFetcher.loadShortEpg(
                        baseUrl,
                        streamBaseUrl,
                        true,
                        callback
                    )
                }

            } else {
                // Loads the current programme from the external EPG on the main dispatcher
                val work: suspend () -> Unit = {
                    ExternalEpgLoader(item, holder, this@ChannelListAdapter).load()
                }
                CoroutineScope(Dispatchers.Main).launch { work() }
            }
        }
    }

    /**
     * Holds the views of one channel row
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Every id below is looked up as non-null, so both layouts chosen in onCreateViewHolder
         * must contain all of them.
         */
        val textViewCategoryCount: TextView = itemView.findViewById(R.id.tvChannelNumber)
        val textViewCategoryName: TextView = itemView.findViewById(R.id.tvChannelName)
        /**
         * Captured once from the inflated layout, before any bind changes the name colour.
         */
        val defaultNameColors = textViewCategoryName.textColors
        val ivPlayIcon: ImageView = itemView.findViewById(R.id.ivPlay)
        val iv_heart: ImageView = itemView.findViewById(R.id.iv_heart)
        val ivChannelLogo: ImageView = itemView.findViewById(R.id.ivChannelLogo)
        val outerLayout: ConstraintLayout = itemView.findViewById(R.id.ll_outer)

        val mainLayout: ConstraintLayout = itemView.findViewById(R.id.main)

                val progressBar: ProgressBar = itemView.findViewById(R.id.progressTimeLine)

        /**
         * A true argument hides the EPG views. It must not be called during construction, because
         * programName is declared after this and is still unset until its initializer runs.
         */
        fun setEpgVisible(isHidden: Boolean) {
            if (isHidden) {
                progressBar.visibility = View.GONE
                this.programName.visibility = View.GONE
            } else {
                // When the EPG is shown, the progress bar is visible only while the
                // "hideEpgProgressbar" preference is true, which is its default.
                progressBar.visibility =
                    if (PrefsHolder.prefs?.getBoolean("hideEpgProgressbar", true) ?: true) View.VISIBLE else View.GONE

                this.programName.visibility = View.VISIBLE
            }
        }

        val programName: TextView = itemView.findViewById(R.id.textViewCurrentProgramName)

        /**
         * Shows the options menu for the given stream
         */
        fun showContextMenu(view: View, item: StreamDataModel) {

            // Uses the same category-to-type mapping as the long-click menu in onBindViewHolder.
            val categoryId = category?.categoryId

            val type = when (categoryId) {
                "-3" -> "favourite"
                "-4" -> "recent_watch_movie"
                else -> "live"
            }

            CastPlayer.showStreamOptionsMenu(
                context,
                view,
                item,
                type,
                object : ContextMenuListener {

                    // Unlike the long-click menu, which ignores this event, this menu reports it
                    // to the listener as a channel selection.
                    override fun onAddToPlaylist() {
                        listener.onChannelSelected(item)
                    }

                    override fun onRefreshed() = Unit

                    override fun onFavouriteChanged(isFavourite: Boolean) {
                        iv_heart.setVisibility(
                            if (isFavourite) View.VISIBLE else View.GONE
                        )
                    }

                    override fun onDismissed() {
                        val modifiedList = ArrayList(list)
                        modifiedList.remove(item)
                        updateList(modifiedList)
                    }
                }
            )
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {

            /**
             * Android runs this on a worker thread. An empty query returns fullList itself.
             * Otherwise a row matches when its name contains the query, ignoring case, or its
             * number's digits contain it: query "12" matches channels 112 and 120.
             */
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val query = charSequence.toString()
                isFilterActive = true

                val filteredList = if (query.isEmpty()) {
                    fullList
                } else {
                    ArrayList<StreamDataModel>().apply {
                        if (fullList.isNotEmpty()) {
                            fullList.forEach { item ->
                                val nameMatch = item.name.orEmpty()
                                    .lowercase(Locale.getDefault())
                                    .contains(query.lowercase(Locale.getDefault()))

                                val queryMatch = item.name.orEmpty()
                                    .contains(query, ignoreCase = false)

                                val idMatch = item.num.toString()
                                    .contains(query, ignoreCase = false)

                                if (nameMatch || queryMatch || idMatch) {
                                    add(item)
                                }
                            }
                        }
                    }
                }

                return FilterResults().apply { values = filteredList }
            }

            override fun publishResults(constraint: CharSequence?, filterResults: FilterResults) {
                try {
                    isFilterActive = false
                    // The values come from performFiltering above, so they are always an ArrayList
                    // of streams; any failure while applying them is only printed.
                    val values = filterResults.values as ArrayList<StreamDataModel>
                    // An empty result becomes a fresh list, so `list` is emptied rather than
                    // keeping stale rows.
                    updateList(if (values.isEmpty()) ArrayList() else values)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(context)

        // The layout is chosen per created holder from the same preference that onBindViewHolder
        // reads.
        val hideEpg = PrefsHolder.prefs?.getBoolean("hideEpg", false) ?: false

        val layoutRes = if (hideEpg) {
            R.layout.channel_list_adapter_without_epg
        } else {
            R.layout.channel_list_adapter
        }

        val view = inflater.inflate(layoutRes, parent, false)
        return ViewHolder(view)
    }


    /**
     * Update list with DiffUtil
     */

    fun updateList(newItems: ArrayList<StreamDataModel>) {
        // The diff is computed and dispatched before `list` is rewritten. The same list object is
        // cleared and refilled, so any other holder of that reference sees the new contents.
        val oldItems = list
        val callback = StreamDiffCallback(newItems, oldItems)
        val result = DiffUtil.calculateDiff(callback)
        result.dispatchUpdatesTo(this)
        oldItems.clear()
        oldItems.addAll(newItems)
    }

init {
    // Setting "4" sorts by channel number ascending and "5" descending; any other value keeps the
    // given order.
    val sortOrder = StreamQueries.getSortSetting("live")
    when (sortOrder) {
        "4" -> list.sortWith(ChannelNumberAscComparator())

        "5" -> {
            list.sortWith(ChannelNumberDescComparator())
        }
    }
    // Copied after sorting, so filter results keep the sorted order. This block must stay below
    // the fullList declaration, since initializers run in source order.
    fullList.addAll(list)
}

    class ChannelNumberAscComparator : Comparator<StreamDataModel> {
        override fun compare(a: StreamDataModel, b: StreamDataModel): Int {
            return compareValues(a.num, b.num)
        }
    }

    class ChannelNumberDescComparator : Comparator<StreamDataModel> {
        override fun compare(a: StreamDataModel, b: StreamDataModel): Int {
            // Swapping the arguments to compareValues reverses the order, e.g. numbers 3, 10, 7
            // become 10, 7, 3.
            return compareValues(b.num, a.num)
        }
    }
}
