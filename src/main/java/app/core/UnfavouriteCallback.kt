package app.core

import app.callbacks.BooleanCallback
import app.callbacks.ContextMenuListener

// Passes the result of removing a favourite on to the menu listener
class UnfavouriteCallback(private val callback: ContextMenuListener) : BooleanCallback {
    /**
     * isSuccess is false after a successful removal, so it reflects current favourite state.
     */
    override fun onResult(isSuccess: Boolean) {
        callback.onFavouriteChanged(isSuccess)
    }
}
