/*
 * Handles channel events from a stream list. Selecting a channel opens the add-to-playlist dialog
 * with a completion callback that does nothing. Clicking a channel launches the live player with
 * the channel, its category id and the fragment's content type.
 */
package app.ui

import android.content.Context
import app.callbacks.ChannelSelectListener
import app.core.NetworkChecker
import app.core.PlaylistDialogs
import app.core.launchLivePlayer
import app.query.PrefsHolder
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel

class StreamClickHandler(
    private val context: Context,
    private val fragment: StreamFragment
) : ChannelSelectListener {
    override fun onChannelSelected(model: StreamDataModel) {
        PlaylistDialogs.showAddToPlaylistDialog(context, model, EmptyCallback())
    }

    override fun onChannelClick(
        model: StreamDataModel?,
        categoryModel: CategoryModel?,
        list: ArrayList<StreamDataModel>,
        isSelected: Boolean
    ) {
        // Nothing happens without a network or when the "isActive" preference is false. A missing
        // preference store counts as enabled.
        if (NetworkChecker.isNetworkAvailable()) {
            val chromecastEnabled = PrefsHolder.prefs?.getBoolean("isActive", true)
            if (chromecastEnabled ?: true) {
                launchLivePlayer(context, model!!, categoryModel?.categoryId, fragment.contentType)
            }
        }
    }
}
