/*
 * Pages a list of stream models into a ViewPager, with one inflated banner per entry holding a
 * title, a backdrop image and info, favourite and playlist buttons. instantiateItem builds and
 * attaches each page, and destroyItem removes it. isViewFromObject matches pages by identity, so
 * all three rely on the returned object being the layout's root RelativeLayout. Clicks go to
 * listener objects that receive the adapter itself, and onBackdropClicked sends movies to playback
 * and series to a detail screen.
 */
package app.ui.adapters

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.core.AppUtils
import app.core.StorageUtils
import app.core.ThemeHelper
import app.core.playOrCast
import app.query.DatabaseHelper2
import app.callbacks.ItemActionListener
import com.velbevel.devplayer.activities.SeriesDetailActivity
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.super4k.R
import com.flaviofaria.kenburnsview.KenBurnsView
import java.util.Random

class BackdropPagerAdapter(@JvmField val activity: Activity,
        val backdrops: ArrayList<StreamDataModel>,
        @JvmField val fragment: Fragment,
        val callback: ItemActionListener) : PagerAdapter() {
    
    /**
     * The cast assumes the inflated layout's root is a RelativeLayout; any other root type throws
     * ClassCastException here and in isViewFromObject.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        (container as ViewPager).removeView(obj as RelativeLayout)
    }

    override fun getCount(): Int = backdrops.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val backdrop = backdrops[position]
        val view = LayoutInflater.from(activity).inflate(R.layout.viewpagerswipe_layout, container, false)
        
        val imageView = view.findViewById<KenBurnsView>(R.id.iv_videoimage_motion)
        val title = view.findViewById<TextView>(R.id.tv_movie_name)
        
        val viewInfo = view.findViewById<LinearLayout>(R.id.ll_info)
        val viewLove = view.findViewById<LinearLayout>(R.id.ll_heart_favourite)
        val viewPlaylist = view.findViewById<LinearLayout>(R.id.ll_add_playlist)

        val ivHeart = view.findViewById<ImageView>(R.id.iv_favourite_heart)
        val tvFavourite = view.findViewById<TextView>(R.id.tv_favourite)

        // Shadow overlay background
        val rlShadow = view.findViewById<RelativeLayout>(R.id.rl_shadow)
        rlShadow?.background = ThemeHelper.getShadowDrawable(activity)

        // Title
        title?.text = backdrop.name ?: ""
        
        // Pick a random backdrop, else fall back to the other images
        val images = backdrop.backdropPath
        // A comma-separated backdropPath wins: with "a.jpg,b.jpg", either entry may be picked each
        // time the page is built, so a re-created page can show another image. Otherwise
        // streamIcon, then cover, then movieImage is used, and an empty string if all are empty.
        val dynamicImage = if (!images.isNullOrEmpty()) {
            val eachImage = images.split(",")
            // Splitting a non-empty string always yields at least one element, so nextInt(size)
            // always gives a valid index.
            if (eachImage.isNotEmpty()) eachImage[Random().nextInt(eachImage.size)] else ""
        } else if (!backdrop.streamIcon.isNullOrEmpty()) {
            backdrop.streamIcon ?: ""
        } else if (!backdrop.cover.isNullOrEmpty()) {
            backdrop.cover ?: ""
        } else if (!backdrop.movieImage.isNullOrEmpty()) {
            backdrop.movieImage ?: ""
        } else {
            ""
        }
        StorageUtils.loadImage(activity, dynamicImage, imageView)

        // Info click
        viewInfo?.setOnClickListener(StreamItemClickListener(this, backdrop, 0))

        // Favourite state
        val fav = DatabaseHelper2(activity).exists(backdrop, "favourite")
        // The favourite state is read from the database once per page build, so the heart shows
        // the stored state at the time this page was created.
        AppUtils.setFavouriteIcon(ivHeart, fav)

        // Favourite click
        viewLove?.setOnClickListener(FavouriteSortClickListener(this, backdrop, tvFavourite, ivHeart))

        // Playlist click
        viewPlaylist?.setOnClickListener(StreamItemClickListener(this, backdrop, 1))
        (container as ViewPager).addView(view)
        // ViewPager hands this returned view back to destroyItem and isViewFromObject as the
        // page's key object.
        return view
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == (obj as RelativeLayout)
    }

    /**
     * Only the "movie" and "series" stream types act here; any other or null type does nothing.
     */
    fun onBackdropClicked(view: View, backdrop: StreamDataModel) {
        when (backdrop.streamType) {
            "movie" -> {
                playOrCast(activity, view, backdrop, backdrop.containerExtension, "movie")
            }

            "series" -> {
                // A series opens the detail activity with action "backdrop" and the whole model as
                // an extra, which requires StreamDataModel to be storable in an Intent.
                val intent = Intent(activity, SeriesDetailActivity::class.java)
                intent.action = "backdrop"
                intent.putExtra("type", "series")
                intent.putExtra("model", backdrop)
                activity.startActivity(intent)
            }
        }
    }
}
