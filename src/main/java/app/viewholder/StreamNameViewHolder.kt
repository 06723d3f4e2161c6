/*
 * Binds a row through the base bind, then shows or hides its title by the model's stream type.
 * Movie, live and series each have their own hide preference, which defaults to false, so titles
 * show unless the user has hidden them. Any other stream type always shows its title.
 */
package app.viewholder

import android.content.Context
import android.view.View
import app.listeners.RemoveListener
import app.query.PrefsHolder
import app.ui.adapters.StreamAdapter
import com.velbevel.devplayer.models.StreamDataModel

class StreamNameViewHolder(
    itemView: View,
    val streamListener: StreamAdapter.StreamListener,
    context: Context,
    categoryId: String?,
    streamType: String,
    val itemRemoveListener: RemoveListener
) : StreamViewHolder(itemView, context, streamListener, categoryId, streamType, itemRemoveListener) {

    fun bindName(model: StreamDataModel?) {
        bind(model)
        val visible = when (model!!.streamType) {
            "movie" -> !(PrefsHolder.prefs?.getBoolean("isHideMovieName", false) ?: false)
            "live" -> !(PrefsHolder.prefs?.getBoolean("isHideLiveName", false) ?: false)
            "series" -> !(PrefsHolder.prefs?.getBoolean("isHideSeriesName", false) ?: false)
            else -> true
        }

        titleView.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
