/*
 * Handles the result of a favourite toggle on a pager banner. It sets the heart icon and reports
 * the stream type to the pager's ItemActionListener, using "movie" when the type is null. It then
 * clears CastPlayer's cache for that type.
 */
package app.ui.adapters

import app.core.CastPlayer
import android.widget.ImageView
import app.core.AppUtils
import app.callbacks.BooleanCallback
import com.velbevel.devplayer.models.StreamDataModel

class StreamIconCallback(
    val view: ImageView,
    val pagerAdapter: BackdropPagerAdapter,
    val model: StreamDataModel
) : BooleanCallback {
    override fun onResult(isFavourite: Boolean) {
        AppUtils.setFavouriteIcon(view, isFavourite)
        pagerAdapter.callback.onItemSelected(model.streamType ?: "movie")
        CastPlayer.clearCacheForType(model.streamType)
    }
}
