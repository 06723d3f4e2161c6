/*
 * Handles channel actions from the stream list. onChannelSelected opens the add-to-playlist dialog
 * with a ConfirmCallback that does nothing. onChannelClick starts the live player for the tapped
 * stream, with the category id and the stream type read from the second activity argument.
 */
package app.listeners

import app.callbacks.ChannelSelectListener
import app.core.NetworkChecker
import app.core.PlaylistDialogs
import app.core.launchLivePlayer
import app.query.PrefsHolder
import com.velbevel.devplayer.activities.StreamActivity
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel

import java.util.ArrayList

class StreamSelectionListener(
    private val activity: StreamActivity,
    private val streamActivity: StreamActivity,
) : ChannelSelectListener {

    override fun onChannelSelected(stream: StreamDataModel) {
        PlaylistDialogs.showAddToPlaylistDialog(activity, stream, ConfirmCallback())
    }

    override fun onChannelClick(
        stream: StreamDataModel?,
        categoryModel: CategoryModel?,
        list: ArrayList<StreamDataModel>,
        isSelected: Boolean
    ) {
        // Without a network, or with isActive false, the click does nothing and shows no message.
        // The stream must be non-null, because the !! below throws otherwise.
        if (!NetworkChecker.isNetworkAvailable()) return

        // "isActive" counts as true when the preferences are not available
        if (PrefsHolder.prefs?.getBoolean("isActive", true) ?: true) {
            // A null categoryModel passes a null category id on to the player.
            launchLivePlayer(activity, stream!!, categoryModel?.categoryId, streamActivity.streamType)
        }
    }
}
