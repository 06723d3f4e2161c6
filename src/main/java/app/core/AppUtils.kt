package app.core

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.text.Html
import android.util.TypedValue
import app.listeners.BaseActivity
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
    }
}
