/*
 * This fills the movie detail screen from the first record of a stream load. It hides the progress
 * bar and shows the detail block. Then, for each field, it either sets the text or hides the row
 * that holds it. The plot text is cut to 160 characters, with a tappable "view more" link handled
 * by ViewMoreSpan. After that, it builds activity.imageUrls from the backdrop, poster and cover
 * values and calls setupImageSlider. Errors and empty results both end in showNoDetailFound, and
 * category loads are ignored.
 */
package app.listeners

import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.callbacks.ContentCallback
import app.core.AppUtils
import com.velbevel.devplayer.activities.MovieDetailActivity
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.super4k.R

class MovieDetailListener(
    val activity: MovieDetailActivity
) : ContentCallback {
    /**
     * Category results are not used on this screen.
     */
    override fun onCategoriesLoaded(
        liveStreamCategories: java.util.ArrayList<CategoryModel>?,
        type: String
    ) {

    }

    override fun onError(type: String) {
        activity.showNoDetailFound()
    }

    override fun onStreamsLoaded(movies: java.util.ArrayList<StreamDataModel>?, type: String) {
        // These visibility changes run before the empty check, so they also apply when
        // showNoDetailFound follows.
        activity.findViewById<ProgressBar>(R.id.progress)?.visibility = View.GONE
        activity.findViewById<LinearLayout>(R.id.ll_inner_detail)?.visibility = View.VISIBLE
        if (!movies.isNullOrEmpty()) {

            // Only the first element is read. Any other entries are ignored.
            val response = movies[0]

            // This is skipped when currentModel is null. The trailer row below depends on the same
            // youtubeTrailer value.
            activity.currentModel?.youtubeTrailer = response.youtubeTrailer

            // Rows are hidden here but never made visible again, so a row hidden by one load stays
            // hidden.
            if (response.director.isNullOrEmpty().not()) {
                activity.findViewById<TextView>(R.id.tv_director)?.text = response.director
            } else {
                activity.findViewById<LinearLayout>(R.id.ll_director)?.visibility = View.GONE
            }

            if (response.duration.isNullOrEmpty().not()) {
                activity.findViewById<TextView>(R.id.tv_duration)?.text = response.duration
            } else {
                activity.findViewById<LinearLayout>(R.id.ll_duration)?.visibility = View.GONE
            }

            var rating = response.rating
            if (rating.isNullOrEmpty().not()) {
                // Ratings may use a decimal comma
                if (rating!!.contains(",")) {
                    rating = rating.replace(",", ".")
                }
                // The parsed value is halved. For example, "7,5" becomes "7.5", and if parseRating
                // returns 7.5, the bar shows 3.75.
                activity.findViewById<RatingBar>(R.id.ratingBar)?.rating = AppUtils.parseRating(rating) / 2
            } else {
                activity.findViewById<LinearLayout>(R.id.ll_rating)?.visibility = View.GONE
            }

            if (response.releaseDate.isNullOrEmpty().not()) {
                activity.findViewById<TextView>(R.id.tv_release_date)?.text = response.releaseDate
            } else {
                activity.findViewById<LinearLayout>(R.id.ll_release_date)?.visibility = View.GONE
            }

            if (response.genre.isNullOrEmpty().not()) {
                activity.findViewById<TextView>(R.id.tv_genre)?.text = response.genre
            } else {
                activity.findViewById<LinearLayout>(R.id.ll_genre)?.visibility = View.GONE
            }

            if (response.cast.isNullOrEmpty().not()) {
                activity.findViewById<TextView>(R.id.tv_cast)?.text = response.cast
            } else {
                activity.findViewById<LinearLayout>(R.id.ll_cast)?.visibility = View.GONE
            }

            // This row's visibility depends only on the response's youtubeTrailer. It does not
            // depend on whether currentModel took the value.
            if (response.youtubeTrailer.isNullOrEmpty().not()) {
                activity.findViewById<LinearLayout>(R.id.ll_watch_tailler)?.visibility = View.VISIBLE
            } else {
                activity.findViewById<LinearLayout>(R.id.ll_watch_tailler)?.visibility = View.GONE
            }

            // plot is preferred when it has text; otherwise description is used. The row is hidden
            // only when both are empty.
            var moviePlot: String? = null

            if (response.description.isNullOrEmpty().not() || response.plot.isNullOrEmpty().not()) {
                if (response.plot.isNullOrEmpty().not()) {
                    moviePlot = response.plot
                } else {
                    moviePlot = response.description
                }
            }

            if (moviePlot.isNullOrEmpty().not()) {
                activity.findViewById<TextView>(R.id.tv_description)?.text = moviePlot
                // Example: a 200-character plot gives the first 160 characters, plus "...", plus
                // "view more", which is 172 characters in all. Both spans then cover indices 163
                // to 172, so only "view more" is tappable and coloured.
                if (moviePlot!!.length > 160) {
                    val string = moviePlot.substring(0, 160)
                    val fullText = string + "..." + "view more"
                    val spannable = SpannableString(fullText)
                    // The span holds the full plot and this truncated spannable, so it can switch
                    // between the two.
                    spannable.setSpan(
                        ViewMoreSpan(moviePlot, activity, spannable),
                        string.length + 3,
                        fullText.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    spannable.setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(activity, R.color.colorAccent)),
                        string.length + 3,
                        fullText.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    activity.findViewById<TextView>(R.id.tv_description)?.text = spannable
                    // Without LinkMovementMethod, ClickableSpan taps are not delivered to the
                    // TextView.
                    activity.findViewById<TextView>(R.id.tv_description)?.movementMethod =
                        LinkMovementMethod.getInstance()
                } else {
                    activity.findViewById<TextView>(R.id.tv_description)?.text = moviePlot
                }
            } else {
                activity.findViewById<LinearLayout>(R.id.ll_description)?.visibility = View.GONE
            }

            // With no backdropPath the previous list is kept. movieImage and coverBig are always
            // appended after the split entries, so they come last.
            if (response.backdropPath.isNullOrEmpty().not()) {
                // The old list object is emptied before being replaced, so anything still holding
                // it sees an empty list. The split does no trimming: "a.jpg, b.jpg" keeps the
                // space, and a trailing comma adds an empty entry.
                activity.imageUrls.clear()
                activity.imageUrls = ArrayList(response.backdropPath!!.split(","))
            }

            if (response.movieImage.isNullOrEmpty().not()) {
                activity.imageUrls.add(response.movieImage!!)
            }

            if (response.coverBig.isNullOrEmpty().not()) {
                activity.imageUrls.add(response.coverBig!!)
            }

            // Runs only after imageUrls is complete, so the slider sees movieImage and coverBig too.
            activity.setupImageSlider()
            // These repeat the settings made at the start of the method.
            activity.findViewById<LinearLayout>(R.id.ll_inner_detail)?.visibility = View.VISIBLE
            activity.findViewById<ProgressBar>(R.id.progress)?.visibility = View.GONE
        } else {
            // This handles a null or empty result list.
            activity.showNoDetailFound()
        }
    }
}
