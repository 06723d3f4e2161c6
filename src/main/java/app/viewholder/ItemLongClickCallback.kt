/*
 * Confirming calls showFavouriteOptions on the holder with the stored view as the menu anchor, and
 * cancelling is a no-op.
 */
package app.viewholder

import android.view.View
import app.callbacks.ClearCallback

/**
 * Opens the item's options menu.
 */
class ItemLongClickCallback(
    private val holder: StreamViewHolder,
    private val view: View
) : ClearCallback {
    override fun onConfirm() {
        holder.showFavouriteOptions(view)
    }

    override fun onCancel() {}
}
