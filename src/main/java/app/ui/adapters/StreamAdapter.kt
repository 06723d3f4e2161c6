/*
 * Shows one list of streams and picks a holder for each position: a live holder with EPG, a
 * name-only holder with live layouts, or a standard name holder. The choice depends on the stream
 * type, the layout size and stored preferences. Every content change, from filtering or from a
 * removal, goes through updateList, which runs a DiffUtil pass and then refills the same streams
 * list in place. Filtering searches a copy taken at construction, so an empty query restores that
 * initial content.
 */
package app.ui.adapters

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.core.AppUtils
import app.diff.StreamDiffCallback
import app.listeners.RemoveListener
import app.query.PrefsHolder
import app.viewholder.LiveStreamViewHolder
import app.viewholder.StreamNameViewHolder
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.super4k.R
import java.util.Locale

/**
 * Adapter for one list of streams, usually inside a category row. It is also the
 * RemoveListener handed to every view holder it creates, so a holder can call onRemove
 * on it.
 */
class StreamAdapter (
    private var streams: ArrayList<StreamDataModel>,
    private val context: Context,
    private val type: String,
    private var categoryId: String?,
    private var isFullLayout: Boolean,
    private val listener: StreamListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable, RemoveListener {

    /**
     * Snapshot of the streams given at construction; the filter searches this list, not the one
     * currently shown.
     */
    val allStreams = ArrayList<StreamDataModel>()
    /**
     * True while a non-empty query is being applied; it is set in performFiltering and cleared
     * after results are published.
     */
    var isFiltering = false

    init {
        allStreams.addAll(streams)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val stream = streams[position]
        when (holder) {
            is LiveStreamViewHolder -> holder.bindEpg(stream)
            is StreamNameViewHolder -> holder.bindName(stream)
        }
    }

    /**
     * The streams list is refilled rather than replaced, so any other holder of the same ArrayList
     * sees the new content.
     */
    fun updateList(newList: ArrayList<StreamDataModel>) {
        val diffCallback = StreamDiffCallback(newList, streams)
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        diffResult.dispatchUpdatesTo(this)

        // Update the internal list
        streams.clear()
        streams.addAll(newList)
    }

    interface StreamListener {
        fun onStreamClick(stream: StreamDataModel)
        fun onListUpdated(streamType: String?)
        fun onFragmentAction(action: Int)
    }

    inner class StreamFilter : Filter() {
        override fun performFiltering(constraint: CharSequence): FilterResults {
            val charString = constraint.toString()
            isFiltering = charString.isNotEmpty()

            // An empty query returns allStreams itself. Otherwise a stream matches when its
            // lower-cased name contains the lower-cased query, when its name contains the raw
            // query, or when its num as text contains the query. For example, "bbc" matches "BBC
            // One" and "12" matches num 112. A null name is treated as empty.
            val filteredResults = if (charString.isEmpty()) {
                allStreams
            } else {
                ArrayList<StreamDataModel>().apply {
                    allStreams.takeIf { it.isNotEmpty() }?.forEach {
                        if ((it.name ?: "").lowercase(Locale.ROOT).contains(
                                charString.lowercase(Locale.ROOT)
                            ) || (it.name ?: "").contains(
                                constraint
                            ) || it.num.toString().contains(constraint)
                        ) {
                            add(it)
                        }
                    }
                }
            }

            return FilterResults().apply {
                values = filteredResults
            }
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            try {
                @Suppress("UNCHECKED_CAST")
                val filteredStreams = results.values as ArrayList<StreamDataModel>
                // An empty result becomes a fresh empty list. Errors such as a failed cast are
                // printed and otherwise ignored.
                updateList(if (filteredStreams.isEmpty()) ArrayList() else filteredStreams)
                isFiltering = false
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Live streams get type 2 (name only) when the full layout has liveItemType 3 or the
        // compact layout has hideEpg set, and type 1 (with EPG) otherwise. Every other stream type
        // gets 0. Missing prefs count as liveItemType 1 and hideEpg false.
        return when (type) {
            "live" -> when {
                isFullLayout && (PrefsHolder.prefs?.getInt(
                    "liveItemType",
                    1
                ) ?: 1) == 3 -> 2
                !isFullLayout && PrefsHolder.prefs?.getBoolean(
                    "hideEpg",
                    false
                ) == true -> 2

                else -> 1
            }

            else -> 0
        }
    }

    override fun getItemCount(): Int = streams.size

    override fun getFilter(): Filter = StreamFilter()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        // Each view type picks a full or compact layout by isFullLayout, and every holder gets
        // this adapter as its RemoveListener.
        return when (viewType) {
            2 -> StreamNameViewHolder(
                inflater.inflate(
                    if (isFullLayout) R.layout.stream_adapter_layout_live_full else R.layout.stream_adapter_layout_live,
                    parent,
                    false
                ),
                listener,
                context,
                categoryId,
                type,
                this
            )

            1 -> LiveStreamViewHolder(
                inflater.inflate(
                    if (isFullLayout) R.layout.stream_adapter_layout_live_full_epg else R.layout.stream_adapter_layout_live_epg,
                    parent,
                    false
                ),
                listener,
                context,
                categoryId,
                type,
                this
            )

            else -> StreamNameViewHolder(
                inflater.inflate(
                    if (isFullLayout) R.layout.stream_adapter_layout_full else R.layout.stream_adapter_layout,
                    parent,
                    false
                ),
                listener,
                context,
                categoryId,
                type,
                this
            )
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // As in the category adapter, only the first payload is read, and only its "model" key
        // rebinds the stream at this position.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            val o = payloads[0] as Bundle
            for (key in o.keySet()) {
                if (key == "model") {
                    val stream = streams[position]
                    when (holder) {
                        is LiveStreamViewHolder -> holder.bindEpg(stream)
                        is StreamNameViewHolder -> holder.bindName(stream)
                    }
                }
            }
        }
    }

    // Removes the given stream from the displayed list
    override fun onRemove(stream: StreamDataModel?) {
        try {
            // Works on a copy so that updateList can diff it against the current list.
            // ArrayList.remove drops the first equal element, and a null stream removes nothing
            // but still runs the update. AppUtils.refresh is called after every update that
            // completes without an exception.
            val updatedStreams = ArrayList<StreamDataModel>().apply { addAll(streams) }
            stream?.let {
                updatedStreams.remove(it)
            }
            updateList(updatedStreams)
            AppUtils.refresh()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
