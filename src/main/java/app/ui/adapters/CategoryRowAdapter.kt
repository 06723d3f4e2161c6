/*
 * Builds the rows of a category screen. Each row shows one category's title and count, loads that
 * category's streams from the database helpers and shows them in a nested horizontal list driven
 * by a StreamAdapter. The category list is ordered once at construction from a stored sort
 * setting, and later replaced through updateData with a DiffUtil pass. Each row's
 * CategoryStreamListener holds the same list that the nested StreamAdapter edits, so removals
 * inside a row can hide that row or make the hosting fragment refresh.
 */
package app.ui.adapters

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.AppUtils
import app.core.PlaylistDialogs
import app.diff.DiffCallback
import app.callbacks.ActionListener
import app.query.DatabaseHelper
import app.query.DatabaseHelper2
import app.query.PrefsHolder
import app.query.StreamQueries
import app.ui.CategoryRowsFragment
import app.ui.HomeFragment
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.super4k.R

class CategoryRowAdapter(
    private var categories: ArrayList<CategoryModel>?,
    @JvmField var context: Context,
    @JvmField val type: String,
    var fragment: Fragment
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val defaultValue = 0
    }
    init {
        // A setting of "2" sorts by name ascending and "3" sorts by count descending, using a
        // negated key. Any other value keeps the given order. sortBy reorders the caller's list
        // itself, not a copy.
        val sort = StreamQueries.getSortSetting(AppUtils.normalizeType(type))
        when (sort) {
            "2" -> categories?.sortBy { it.categoryName }
            "3" -> categories?.sortBy { -it.count }
        }
    }

    override fun getItemCount(): Int {
        // A null list shows no rows.
        return categories?.size ?: defaultValue
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val categoryViewHolder = holder as CategoryViewHolder
        categoryViewHolder.bindCategory(categories?.get(position))
    }

    override fun onBindViewHolder(
        viewHolder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        val holder = viewHolder as CategoryViewHolder
        // Only the first payload is read. A Bundle holding the key "model" rebinds the row from
        // the current list, and a Bundle without that key changes nothing.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            val o = payloads[0] as Bundle
            for (key in o.keySet()) {
                if (key == "model") {
                    holder.bindCategory(categories?.get(position))
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutRes = R.layout.custom_movie_cat_fragment
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        val itemView: View = inflater.inflate(layoutRes, parent, false)
        return CategoryViewHolder(itemView)
    }

    inner class CategoryViewHolder(itemView1: View) : RecyclerView.ViewHolder(itemView1) {
        val tvMore: TextView = itemView.findViewById(R.id.tv_more)
        val ivRename: ImageView = itemView.findViewById(R.id.ivRename)
        val ivDelete: ImageView = itemView.findViewById(R.id.ivDelete)
        val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
        val tvNoDataFound: TextView = itemView.findViewById(R.id.tv_no_movie_found)
        val tvCount: TextView = itemView.findViewById(R.id.tv_count)
        val recyclerView: RecyclerView = itemView.findViewById(R.id.recyclerView)
        val llOuterMovieCat: LinearLayout = itemView.findViewById(R.id.ll_outer_movie_cat)

        fun bindCategory(category: CategoryModel?) {
            category?.let { mCategory ->
                if (PrefsHolder.prefs?.getBoolean("hideItemCounts", false) == true) {
                    tvCount.visibility = View.GONE
                } else {
                    tvCount.visibility = View.VISIBLE
                    tvCount.text = mCategory.count.toString()
                }
                tvTitle.text = mCategory.categoryName ?: ""
                var streams = arrayListOf<StreamDataModel>()
                // Id "-4" loads every stream of the type, "-3" loads the favourites list, and any
                // other id loads that category's own streams.
                when (mCategory.categoryId) {
                    "-4" -> streams = DatabaseHelper(context).getStreamsForType(type)
                    "-3" -> streams = DatabaseHelper2(context).loadStreams("-3", "favourite", type)
                    else -> {
                        val categoryId = mCategory.categoryId
                        streams = DatabaseHelper2(context).loadStreams(categoryId, type, 30, type)
                    }
                }
                if (streams.isNotEmpty()) {
                    val streamCount = mCategory.count
                    // A positive stored count wins; otherwise the number of loaded streams is
                    // shown. For example, count 0 with 12 loaded streams shows "12".
                    tvCount.text = if (streamCount > 0) streamCount.toString() else streams.size.toString()
                    llOuterMovieCat.visibility = View.VISIBLE
                    recyclerView.visibility = View.VISIBLE
                    tvNoDataFound.visibility = View.GONE
                    recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                    // The listener receives the same streams instance that StreamAdapter keeps and
                    // edits in place, so the listener sees removals made in the nested list.
                    val adapter = StreamAdapter(streams, context, type, mCategory.categoryId, false, CategoryStreamListener(this@CategoryRowAdapter, streams, this))
                    recyclerView.adapter = adapter
                    // Rename and delete icons are shown only for playlist types.
                    when (type) {
                        "playlist_category", "playlist" -> {
                            ivRename.visibility = View.VISIBLE
                            ivDelete.visibility = View.VISIBLE
                        }
                        else -> {
                            ivRename.visibility = View.GONE
                            ivDelete.visibility = View.GONE
                        }
                    }
                } else {
                    llOuterMovieCat.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                    tvNoDataFound.visibility = View.VISIBLE
                }
                // Listeners are set on every bind, so a recycled holder acts on the category it
                // now shows. The last argument tells the rename icon (0) from the delete icon (1).
                tvMore.setOnClickListener(ActionClickListener(this@CategoryRowAdapter, mCategory, category))
                ivRename.setOnClickListener(CategoryActionClickListener(this@CategoryRowAdapter, category, 0))
                ivDelete.setOnClickListener(CategoryActionClickListener(this@CategoryRowAdapter, category, 1))
            }
        }
    }

    /**
     * Passes events from a row's nested StreamAdapter back to this adapter's row and to the
     * hosting fragment.
     */
    class CategoryStreamListener(
        private val adapter: CategoryRowAdapter,
        private val streams: ArrayList<StreamDataModel>,
        private val holder: CategoryRowAdapter.CategoryViewHolder
    ) : StreamAdapter.StreamListener {
        override fun onStreamClick(stream: StreamDataModel) {
            // Opens the add-to-playlist dialog for the tapped stream; its completion callback does
            // nothing.
            PlaylistDialogs.showAddToPlaylistDialog(adapter.context, stream, NoOpCallback())
        }
        class NoOpCallback : ActionListener {
            override fun onActionComplete() {
            }
        }
        override fun onListUpdated(streamType: String?) {
            // Hides the whole row once the shared list has been emptied, for example after its
            // last stream is removed.
            if (streams.isEmpty()) {
                holder.llOuterMovieCat.visibility = View.GONE
            }
        }
        override fun onFragmentAction(action: Int) {
            // Action 0 is ignored. For any other action, a HomeFragment reloads fully. A
            // CategoryRowsFragment on the playlist type refreshes categories with false when more
            // than two streams remain and with true otherwise, so 3 streams gives false and 2
            // gives true. Other fragments do nothing.
            when (action) {
                0 -> return
                else -> {
                    adapter.fragment.let {
                        if (it is HomeFragment) {
                            it.refreshData()
                        } else if (it is CategoryRowsFragment && adapter.type == "playlist") {
                            if (streams.isNotEmpty() && streams.size > 2) it.refreshCategories(false) else it.refreshCategories(
                                true
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * With a null list nothing happens. Otherwise the diff is computed new-against-old and
     * dispatched, then the existing list's contents are replaced, so the adapter keeps the same
     * instance.
     */
    fun updateData(newData: ArrayList<CategoryModel>) {
        categories?.let {
            val diffCallback = DiffCallback(newData, it)
            val diffResult = DiffUtil.calculateDiff(diffCallback)
            diffResult.dispatchUpdatesTo(this)
            it.clear()
            it.addAll(newData)
        }
    }
}
