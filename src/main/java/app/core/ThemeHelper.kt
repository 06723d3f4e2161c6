package app.core

import android.app.Activity
import app.query.PrefsHolder
import com.velbevel.super4k.R

object ThemeHelper {

    /** Sets the theme chosen in the "themes" pref (1 to 5, default 4); call before setContentView. */
    @JvmStatic
    fun applyTheme(activity: Activity) {
        val theme = when (PrefsHolder.prefs?.getInt("themes", 4) ?: 4) {
            1 -> R.style.AppTheme1
            2 -> R.style.AppTheme2
            3 -> R.style.AppTheme3
            5 -> R.style.AppTheme5
            else -> R.style.AppTheme4
        }
        activity.setTheme(theme)
    }

    /** The shade laid over a backdrop: clear at the top, the theme's primary colour at the bottom. */
    @JvmStatic
    fun getShadowDrawable(context: android.content.Context): android.graphics.drawable.Drawable =
        android.graphics.drawable.GradientDrawable(
            android.graphics.drawable.GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(android.graphics.Color.TRANSPARENT, AppUtils.primaryColor(context))
        )
}
