/*
 * Feeds the live channel picker. Each update hides the progress bar. Kind 0 refills the fragment's
 * categories and calls selectCurrentCategory. Kind 1 refills streams, builds a vertical
 * ChannelListAdapter with a LivePlayerCallback, and scrolls to the playing stream. Both lists are
 * cleared and refilled in place, never reassigned.
 */
package app.ui

import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapters.ChannelListAdapter
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.super4k.R

/**
 * The channel picker's data hand-off: kind 0 takes the live categories and selects the playing
 * stream's one, kind 1 takes that category's channels and lists them with the playing one marked.
 */
class StreamListObserver(private val fragment: LiveCategoryDialogFragment, private val kind: Int) : Observer<Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun onChanged(value: Any?) {
        fragment.findCachedViewById(R.id.include_progress_bar)?.visibility = View.GONE
        if (kind == 0) {
            fragment.categories.clear()
            (value as ArrayList<CategoryModel>?)?.let { fragment.categories.addAll(it) }
            fragment.selectCurrentCategory()
            return
        }
        val context = fragment.context ?: return
        // A null value leaves streams empty.
        fragment.streams.clear()
        (value as ArrayList<StreamDataModel>?)?.let { fragment.streams.addAll(it) }
        val list = fragment.findCachedViewById(R.id.recyclerView) as? RecyclerView ?: return
        list.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        fragment.streamAdapter = ChannelListAdapter(
            context, fragment.streams, fragment.streamModel, fragment.streamCategoryModel, true,
            LivePlayerCallback(fragment, context)
        )
        list.adapter = fragment.streamAdapter
        // No match gives -1, which is coerced to 0 so the list shows its top. A playing stream in
        // third place gives 2.
        fragment.selectedPosition = fragment.streams.indexOfFirst { it.streamId == fragment.streamModel?.streamId }.coerceAtLeast(0)
        list.scrollToPosition(fragment.selectedPosition)
    }
}
