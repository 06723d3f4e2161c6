package app.core

import app.callbacks.BooleanCallback
import app.callbacks.ContextMenuListener

// Passes the result of adding a favourite on to the menu listener
class FavouriteCallback(private val callback: ContextMenuListener) : BooleanCallback {
    /**
     * isSuccess is true only when the stream was added to favourites.
     */
    override fun onResult(isSuccess: Boolean) {
        callback.onFavouriteChanged(isSuccess)
    }
}
