package app.core

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.text.Html
import android.util.TypedValue
import app.listeners.BaseActivity
import app.query.ParentalPasswordDb
import com.velbevel.devplayer.activities.AppActivity
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.super4k.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AppUtils {
    companion object {

        /** Re-applies the system bars for the given orientation (immersive in landscape). */
        @JvmStatic
        fun applyOrientation(orientation: Int, activity: Activity) {
            (activity as? BaseActivity)?.applySystemUi(orientation)
        }

        @JvmStatic
        fun isTelevision(context: Context): Boolean {
            val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
            return uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
        }

        /** The colorPrimary of the context's theme. */
        @JvmStatic
        fun primaryColor(context: Context): Int {
            val typedValue = TypedValue()
            context.theme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
            return typedValue.data
        }

        @JvmStatic
        fun currentTime(): String = SimpleDateFormat("hh:mm a", Locale.getDefault()).format(Date())

        @JvmStatic
        fun currentDate(): String = SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(Date())

        /** From Android 11 on, apps reach shared files only through the system's pickers and Uris. */
        @JvmStatic
        fun isScopedStorage(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

        @JvmStatic
        fun fromHtml(html: String): CharSequence = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)

        /**
         * The streams less those of categories the user locked, while a parental password is
         * set. Lists of one type (movie, series, live) match locks of that type, other lists any.
         */
        @JvmStatic
        fun filterStreams(context: Context, streams: ArrayList<StreamDataModel>, type: String): ArrayList<StreamDataModel>? {
            val parental = ParentalPasswordDb(context)
            if (parental.getPassword("").isEmpty()) return streams
            val anyType = type != "movie" && type != "series" && type != "live"
            val locked = HashMap<String?, Boolean>()
            return streams.filterNotTo(ArrayList()) {
                locked.getOrPut(it.categoryId) { parental.isParentalLocked(it.categoryId, type, anyType) }
            }
        }

        /** The categories, less the ones the user locked when hideLocked and a password is set. */
        @JvmStatic
        fun filterCategories(categories: ArrayList<CategoryModel>, type: String, hideLocked: Boolean): ArrayList<CategoryModel> {
            if (!hideLocked || categories.isEmpty()) return categories
            val parental = ParentalPasswordDb(AppActivity.getAppContext())
            if (parental.getPassword("").isEmpty()) return categories
            return categories.filterNotTo(ArrayList()) { parental.isParentalLocked(it.categoryId, it.categoryType ?: type, false) }
        }
    }
}
