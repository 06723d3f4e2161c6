/*
 * When the boolean result arrives, sets the favourite icon on the given view, reports the stream's
 * type to the pager adapter's callback (defaulting to "movie" when null), then clears CastPlayer's
 * cache for the unmodified type.
 */
package app.ui.adapters

import app.core.CastPlayer
import android.widget.ImageView
import app.core.AppUtils
import app.callbacks.BooleanCallback
import com.velbevel.devplayer.models.StreamDataModel

class LogoLoadCallback(private val logo: ImageView, private val adapter: BackdropPagerAdapter, private val model: StreamDataModel) : BooleanCallback {
    override fun onResult(enabled: Boolean) {
        AppUtils.setFavouriteIcon(logo, enabled)
        val callback = adapter.callback
        val type = model.streamType
        callback.onItemSelected(type ?: "movie")
        CastPlayer.clearCacheForType(model.streamType)
    }
}
