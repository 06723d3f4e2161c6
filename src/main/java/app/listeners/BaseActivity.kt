/*
 * A base activity that manages the status bar, navigation bar and fullscreen flags, and caches
 * views by id. In onStart it colours the status bar from the theme's colorPrimary and sets or
 * clears FLAG_FULLSCREEN according to fullscreenOnStart. onResume fills the time and date views
 * and, when immersiveEnabled is true, applies the bar state that suits the current orientation.
 * Configuration changes are handed to AppUtils.applyOrientation. Subclasses switch these
 * behaviours through the two public flags before the lifecycle methods run.
 */
package app.listeners

import android.content.res.Configuration
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.core.AppUtils
import com.velbevel.super4k.R

open class BaseActivity : AppCompatActivity() {
    var immersiveEnabled = true
    var fullscreenOnStart = true
    /**
     * getOrPut stores a value only when the lookup result is non-null. An id with no view is
     * therefore looked up again on every call. Entries are never removed, so a view replaced after
     * caching stays returned.
     */
    private val viewCache = HashMap<Int, View?>()

    /** findViewById, remembered per id for the life of the activity. */
    @Suppress("UNCHECKED_CAST")
    fun <T : View?> findViewCached(id: Int): T? = viewCache.getOrPut(id) { findViewById(id) } as T?

    fun hideLayouts(layout: RelativeLayout?, secondLayout: RelativeLayout? = null) {
        // secondLayout defaults to null, so callers can hide one or two layouts.
        layout?.visibility = View.GONE
        secondLayout?.visibility = View.GONE
    }

    fun applySystemUi(orientation: Int) {
        // On television devices this whole method does nothing.
        if (!AppUtils.isTelevision(this)) {
            // Only landscape gets the immersive treatment. Portrait and undefined orientations
            // take the else branch.
            if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                // Landscape mode for immersive full view.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    window?.insetsController?.hide(WindowInsets.Type.statusBars())
                } else {
                    window?.setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams. FLAG_FULLSCREEN)
                }
                window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                window?.decorView?.systemUiVisibility = View.GONE
                // With sticky immersive mode and the hide-navigation flag, the navigation bar is
                // hidden, and a swipe reveals it only temporarily.
                window?.decorView?.systemUiVisibility =
                    (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
            } else {
                // removing the immersive full view to revert to default system behavior.
                window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                // In non-landscape orientations, the status bar is recoloured with
                // AppUtils.primaryColor.
                window?.statusBarColor = AppUtils.primaryColor(this)
                window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        }
    }

    fun applyImmersiveMode() {
        try {
            // FLAG_TRANSLUCENT_STATUS is cleared in the attributes and then added back with
            // addFlags, so it ends up set.
            val winParams = window.attributes
            winParams.flags =
                winParams.flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS.inv()
            window?.attributes = winParams
            window?.navigationBarColor = AppUtils.primaryColor(this)
            window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            // LAYOUT_STABLE together with LAYOUT_FULLSCREEN lets content draw behind the status
            // bar without the layout shifting when the bars change.
            window?.decorView?.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        app.core.AppUtils.applyOrientation(newConfig.orientation, this)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        try {
            // Layouts without tv_time or tv_date get null here, and the safe calls skip them.
            val timeTextView = findViewById<TextView>(R.id.tv_time)
            timeTextView?.text = AppUtils.currentTime()
            val dateTextView = findViewById<TextView>(R.id.tv_date)
            dateTextView?.text = AppUtils.currentDate()
            // The bar state is reapplied on every resume rather than once, using the orientation
            // in the current configuration.
            if (immersiveEnabled) {
                applySystemUi(resources.configuration.orientation)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStart() {
        super.onStart()
        window?.let {
            val typedValue = TypedValue()
            // resolveRefs is true, so typedValue.data holds the final colour value rather than a
            // reference.
            this.theme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
            it.statusBarColor = typedValue.data
        }

        // When fullscreenOnStart is true, the fullscreen flag is cleared. When it is false, the
        // flag is set.
        if (fullscreenOnStart)
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        else
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )

    }
}
