package app.listeners

import android.widget.ImageView
import app.callbacks.BooleanCallback
import app.core.AppUtils
import com.velbevel.devplayer.activities.MovieDetailActivity
import com.velbevel.super4k.R

/**
 * Stores the favourite state on the movie detail screen and updates its heart icon
 */
class MovieFavouriteSyncListener(private val activity: MovieDetailActivity) : BooleanCallback {
    /**
     * Same as MovieFavouriteListener: store the flag first, then redraw the heart to match.
     */
    override fun onResult(isFavourite: Boolean) {
        activity.isFavourite = isFavourite
        AppUtils.setFavouriteIcon(
            activity.findViewById<ImageView>(R.id.iv_favourite_heart),
            isFavourite
        )
    }
}
