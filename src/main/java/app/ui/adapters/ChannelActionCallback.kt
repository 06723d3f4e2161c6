/*
 * Adapts a confirm/cancel prompt to the pager adapter: confirming passes the stored view and
 * stream to onBackdropClicked, and cancelling does nothing.
 */
package app.ui.adapters

import android.view.View
import app.callbacks.ClearCallback
import com.velbevel.devplayer.models.StreamDataModel

class ChannelActionCallback(
    private val adapter: BackdropPagerAdapter,
    private val actionView: View,
    private val model: StreamDataModel
) : ClearCallback {

    override fun onConfirm() {
        adapter.onBackdropClicked(actionView, model)
    }
    override fun onCancel() {
    }
}
