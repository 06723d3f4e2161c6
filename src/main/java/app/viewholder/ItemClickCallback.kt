/*
 * Adapts a confirm/cancel callback so that confirming runs the holder's click handling on the
 * stored view, and cancelling does nothing.
 */
package app.viewholder

import android.view.View
import app.callbacks.ClearCallback

/**
 * Runs the item's click action.
 */
class ItemClickCallback(
    private val holder: StreamViewHolder,
    private val view: View
) : ClearCallback {
    override fun onConfirm() {
        holder.onItemClick(view)
    }

    override fun onCancel() {}
}
