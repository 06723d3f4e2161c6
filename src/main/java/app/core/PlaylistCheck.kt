/*
 * Acts as a ClearCallback whose confirm removes the given stream from the "playlist" favourites
 * through CastPlayer.removeFromFavourites and passes the true or false outcome to the listener.
 * Cancel does nothing. The private PlaylistCallback only forwards that result unchanged.
 */
package app.core

import android.content.Context
import com.velbevel.devplayer.models.StreamDataModel
import app.callbacks.BooleanCallback
import app.callbacks.ClearCallback

class PlaylistCheck(val context: Context, val model: StreamDataModel,
                         val listener: BooleanCallback) : ClearCallback {

    override fun onConfirm() {
        CastPlayer.removeFromFavourites(context, model, "playlist", PlaylistCallback(listener))
    }

    override fun onCancel() = Unit

    private class PlaylistCallback(private val callback: BooleanCallback) : BooleanCallback {
        override fun onResult(result: Boolean) {
            callback.onResult(result)
        }
    }
}
