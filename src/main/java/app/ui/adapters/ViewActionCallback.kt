/*
 * On confirmation, asks the channel row holder to show its context menu for the given view and
 * stream; cancelling does nothing.
 */
package app.ui.adapters

import android.view.View
import app.callbacks.ClearCallback
import com.velbevel.devplayer.models.StreamDataModel

class ViewActionCallback(
    val callback: ChannelListAdapter.ViewHolder,
    val view: View,
    val model: StreamDataModel

) : ClearCallback {
    override fun onConfirm() {

        callback.showContextMenu(view, model)
    }

    override fun onCancel() {

    }
}
