/*
 * Pages through a list of image URLs in a ViewPager, inflating one layout per page and loading its
 * image with Picasso into a Ken Burns view. A per-page callback hides that page's progress bar
 * when loading ends and, when the adapter's context is a MovieDetailActivity, asks it to scroll on
 * from the loaded position.
 */
package app.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.callbacks.ImageCallback
import app.core.PicassoCallbackAdapter
import com.velbevel.devplayer.activities.MovieDetailActivity
import com.velbevel.super4k.R
import com.flaviofaria.kenburnsview.KenBurnsView
import com.squareup.picasso.Picasso

class ImagePagerAdapter(
    @JvmField val context: Context,
    val imageList: ArrayList<String>,
    type: String?
) : PagerAdapter() {

    override fun getCount(): Int = imageList.size

    /**
     * Pages are matched by identity; the cast assumes every page object is the RelativeLayout root
     * returned by instantiateItem.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object` as RelativeLayout

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.swipe_layout, null)

        val imageView = view.findViewById<KenBurnsView>(R.id.image1)
        val progressBar = view.findViewById<ProgressBar>(R.id.progressbar)
        val imagePath = imageList[position]

        val callback = ImageLoadCallback(progressBar, this, position)

        try {
            // An empty path or the text "null" in any case starts no load, so neither callback
            // runs for that page.
            if (imagePath.isNotEmpty() && !imagePath.equals("null", ignoreCase = true)) {
                imageView?.let {
                    Picasso.get().load(imagePath)
                        .into(it, PicassoCallbackAdapter(callback))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        view.setOnClickListener(MultiClickListener(this, position))

        (container as ViewPager).addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        (container as ViewPager).removeView(`object` as RelativeLayout)
    }

    class ImageLoadCallback(
        val bar: ProgressBar?,
        val adapter: ImagePagerAdapter,
        val position: Int
    ) : ImageCallback {
        override fun onImageLoaded() {
            bar?.visibility = View.GONE
            val context = adapter.context
            if (context is MovieDetailActivity) {
                context.scrollToNextImage(position)
            }
        }

        override fun onImageError() {
            bar?.visibility = View.GONE
        }
    }
}
