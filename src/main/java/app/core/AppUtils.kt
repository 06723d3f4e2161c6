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
import com.velbevel.devplayer.activities.ImportActivity
import com.velbevel.devplayer.activities.WelcomeActivity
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
    

        /** Parses an EPG time, Xtream ("2024-01-31 20:00:00") or XMLTV ("20240131200000 +0000"), to epoch ms; 0 when unreadable. */
        @JvmStatic
        fun parseEpgTime(time: String): Long {
            for (pattern in arrayOf("yyyy-MM-dd HH:mm:ss", "yyyyMMddHHmmss Z", "yyyyMMddHHmmss")) {
                try {
                    return SimpleDateFormat(pattern, Locale.US).parse(time.trim())?.time ?: continue
                } catch (e: java.text.ParseException) {
                }
            }
            return 0L
        }

        /** The time of day of an epoch-ms instant, as "HH:mm". */
        @JvmStatic
        fun formatTime(time: Long): String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(time))

        /** How far, in percent (0..100), now lies between start and end (epoch ms). */
        @JvmStatic
        fun getProgressPercent(start: Long, end: Long): Int {
            if (end <= start) return 0
            val elapsed = System.currentTimeMillis() - start
            return (elapsed * 100 / (end - start)).coerceIn(0L, 100L).toInt()
        }

        /** A programme title cut to 40 characters, with an ellipsis when cut. */
        @JvmStatic
        fun formatTitle(title: String): String = if (title.length > 40) title.substring(0, 40) + "…" else title

        /** The player position to store as the resume point (ms); none counts as 0. */
        @JvmStatic
        fun toSeekTime(position: Long?): Long = position ?: 0L

        /** Opens this app's system settings page, where the user grants the missing permission. */
        @JvmStatic
        fun launchAction(activity: Activity) {
            activity.startActivity(android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                android.net.Uri.fromParts("package", activity.packageName, null)))
        }
        /** The account's expiry (AppPreferences "expDate", unix seconds) as a date; "N/A" when none. */
        @JvmStatic
        fun getExpiryDate(context: Context): String {
            val seconds = app.query.AppPreferences.prefs?.getString("expDate", "")?.toLongOrNull()
                ?: return context.getString(R.string.n_a)
            return SimpleDateFormat("MMMM d, yyyy", Locale.US).format(Date(seconds * 1000L))
        }

        /** The EPG URL setting is offered to Xtream logins, as ProfileFragment's EPG import does. */
        @JvmStatic
        fun isEpgUrlVisible(): Boolean = app.query.PrefsHolder.loginType() == "xtream code api"

        /** The Play Store links of "Other App" are left out on a TV. */
        @JvmStatic
        fun shouldHideOtherApps(context: Context): Boolean = isTelevision(context)

        /**
         * Whether the licence service has answered for this device ("p5Check", set by P5Json only);
         * gates the recordings screen.
         */
        @JvmStatic
        fun isVerified(): Boolean = app.query.PrefsHolder.prefs?.getBoolean("p5Check", false) ?: false

        /** A speed-test needle angle in degrees, as the Float RotateAnimation takes. */
        @JvmStatic
        fun convertAngle(angle: Int): Float = angle.toFloat()

        /** A device whose smallest screen side is at least 600dp. */
        @JvmStatic
        fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600

        /** The base column count of a stream grid: one column per 120dp of screen width, at least 2. */
        @JvmStatic
        fun getGridColumnCount(context: Context): Int =
            (context.resources.configuration.screenWidthDp / 120).coerceAtLeast(2)

        /** Shows the favourite state of a stream on its heart icon. */
        @JvmStatic
        fun setFavouriteIcon(imageView: android.widget.ImageView?, isFavourite: Boolean) {
            imageView?.setImageResource(if (isFavourite) R.drawable.ic_favourite_on else R.drawable.ic_favourite_off)
        }

        /** The sort key of a category list: "movie" and "movie_category" both give "movie_category". */
        @JvmStatic
        fun normalizeType(type: String): String = if (type.endsWith("_category")) type else type + "_category"

        /** Stores a sort code under the pref that StreamQueries.getSortSetting reads for the type. */
        @JvmStatic
        fun saveSortOrder(type: String, code: String) {
            val key = when (type) {
                "series" -> "SeriesSort"
                "movie" -> "VODSort"
                "live", "tv_archive" -> "LiveSort"
                "favourite" -> "favoriteSort"
                "series_category" -> "seriesCatSort"
                "live_category" -> "liveCatSort"
                "movie_category" -> "movieCatSort"
                "playlist_category" -> "playListCatSort"
                "playlist" -> "playListSubCatSort"
                else -> return
            }
            app.query.PrefsHolder.prefs?.edit()?.putString(key, code)?.apply()
        }

        /** An Xtream EPG text, which the server sends Base64-encoded; text that is not Base64 is kept. */
        @JvmStatic
        fun clean(text: String): String = try {
            String(android.util.Base64.decode(text, android.util.Base64.DEFAULT), Charsets.UTF_8)
        } catch (e: IllegalArgumentException) {
            text
        }

        /** A season number as its label, e.g. "Season 2". */
        @JvmStatic
        fun formatSeason(season: String): String = AppActivity.getAppContext().getString(R.string.season) + " " + season

        /** A short toast on the activity; nothing when the activity is gone. */
        @JvmStatic
        fun showToast(activity: Activity?, message: String) {
            if (activity != null) android.widget.Toast.makeText(activity, message, android.widget.Toast.LENGTH_SHORT).show()
        }

        /** Closes the soft keyboard that the view's window shows. */
        @JvmStatic
        fun hideKeyboard(context: Context?, view: android.view.View?) {
            val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? android.view.inputmethod.InputMethodManager
            if (view != null) imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }

        /** Empties the field and takes its focus and keyboard away. */
        @JvmStatic
        fun resetEditText(context: Context, editText: android.widget.EditText?) {
            editText?.setText("")
            editText?.clearFocus()
            hideKeyboard(context, editText)
        }

        /** A rating text ("7.8") as a number; 0 when it is not one. */
        @JvmStatic
        fun parseRating(rating: String?): Float = rating?.trim()?.toFloatOrNull() ?: 0f

        /** A progress value as the Float a progress ring takes. */
        @JvmStatic
        fun toProgress(value: Int): Float = value.toFloat()
        /** Drops the cached categories of a stream type, so its favourites category is read again. */
        @JvmStatic
        fun clearFavouriteCache(type: String?) {
            when (type) {
                "live" -> app.cache.LiveCache.items = null
                "movie" -> app.cache.MovieCache.items = null
                "series" -> app.cache.SeriesCache.items = null
            }
        }

        /** From Android 10 on, scoped storage gives no use to the write-storage permission. */
        @JvmStatic
        fun isWritePermissionNotNeeded(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        /** Opens this app's store page, where the newer version is installed from. */
        @JvmStatic
        fun openUpdateLink(activity: Activity) {
            try {
                activity.startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=" + activity.packageName)))
            } catch (e: android.content.ActivityNotFoundException) {
                try {
                    activity.startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW,
                        android.net.Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName)))
                } catch (e2: Exception) {
                    e2.printStackTrace()
                }
            }
        }

        /** Before a restore empties the tables: closes the shared database helpers' open handles. */
        @JvmStatic
        fun prepareForBackup() {
            app.query.DatabaseHelper2.getInstance().close()
            app.query.DatabaseHelper.getInstance().close()
        }

        /** After the tables are emptied: the cached categories are dropped, so they are read again. */
        @JvmStatic
        fun finishBackup() {
            app.cache.LiveCache.items = null
            app.cache.MovieCache.items = null
            app.cache.SeriesCache.items = null
        }

        /** Android 11+ with "all files access" granted (MANAGE_EXTERNAL_STORAGE). */
        @JvmStatic
        fun hasAllFilesAccess(): Boolean =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && android.os.Environment.isExternalStorageManager()

        /** A new backup gets a dated name when backup.dev already exists, so earlier backups are kept. */
        @JvmStatic
        fun useDatedBackupName(): Boolean = java.io.File(StorageUtils.getBackupFilePath(null)).exists()

        @JvmStatic
        fun getCurrentDateTime(): String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())

        /**
         * Leaves for the welcome screen, where the user picks a login (M3U, Xtream, local), and
         * closes the current screen. Named by class, as the splash hand-off does.
         */
        /** A string resource from the application context. */
        @JvmStatic
        fun getString(resId: Int): String = AppActivity.getAppContext().getString(resId)

        /** Whether a user is logged in (an Xtream or M3U login sets userLogin); playing needs it. */
        @JvmStatic
        fun isAuthorized(): Boolean = app.query.PrefsHolder.prefs?.getBoolean("userLogin", false) == true

        /** With no login the app only shows local media. */
        @JvmStatic
        fun isLocalMode(): Boolean = !isAuthorized()

        /** True when no Cast session is connected, so playback stays on this device. */
        @JvmStatic
        fun isCastUnavailable(context: Context): Boolean = try {
            com.google.android.gms.cast.framework.CastContext.getSharedInstance(context).sessionManager.currentCastSession == null
        } catch (e: Exception) {
            true
        }

        /** The series player follows the movie player when no series player is chosen. */
        @JvmStatic
        fun isNativePlayerDefault(): Boolean =
            app.query.PrefsHolder.prefs?.getString("movie_player_name", "Default Player") == "Native Player"

        /** A user-set EPG url replaces the server's xmltv.php. */
        @JvmStatic
        fun useCustomEpgUrl(): Boolean = !app.query.PrefsHolder.prefs?.getString("epg_url", "").isNullOrEmpty()

        /** The EPG time shift setting ("+3", "-2", "0": hours) in milliseconds. */
        @JvmStatic
        fun getTimeOffset(): Long =
            (app.query.PrefsHolder.prefs?.getString("epg_time_shift", "0") ?: "0").removePrefix("+").toLongOrNull()?.times(3_600_000L) ?: 0L

        /** Minutes typed by the user; anything that is not a number counts as 0. */
        @JvmStatic
        fun parseMinutes(minutes: String): Long = minutes.trim().toLongOrNull() ?: 0L

        /** Drops the cached categories of every stream type, so lists and counts are read again. */
        @JvmStatic
        fun refresh() {
            clearFavouriteCache("live")
            clearFavouriteCache("movie")
            clearFavouriteCache("series")
        }

        /** Forgets the previous user's cached catalogue. */
        @JvmStatic
        fun clearUserData() {
            refresh()
            app.cache.BackdropCache.instance?.backdrops = null
        }

        /** After a login the catalogue and guide are imported again for that account. */
        @JvmStatic
        fun updateLoginState() {
            app.query.PrefsHolder.editor?.putBoolean("movieCategoryApiStatus", false)
                ?.putBoolean("movieDataApiStatus", false)?.putBoolean("epg_api_status", false)?.apply()
        }

        /** Reloads data from the server: the import screen, in the mode named by scope ("drop all"). */
        @JvmStatic
        fun refreshData(context: Context, scope: String) {
            refresh()
            context.startActivity(
                android.content.Intent(context, ImportActivity::class.java).setAction(scope)
            )
        }

        /** Logout: forgets the login and leaves for the welcome screen. */
        @JvmStatic
        fun runFirstAction(context: Context) {
            app.query.PrefsHolder.editor?.putBoolean("userLogin", false)?.apply()
            clearUserData()
            if (context is Activity) navigateToLogin(context)
        }

        /** The dialog's other button; no dialog of the app gives it an action. */
        @JvmStatic
        fun runSecondAction(context: Context) {
        }

        /** The server addresses typed into one field, separated by commas, spaces or new lines. */
        @JvmStatic
        fun splitValues(value: String): List<String> = value.split(',', ' ', '\n').map { it.trim() }.filter { it.isNotEmpty() }

        /** A server address as the API client takes it: with a scheme and a trailing slash. */
        @JvmStatic
        fun transformValue(value: String): String {
            val url = value.trim()
            val withScheme = if (url.startsWith("http://", true) || url.startsWith("https://", true)) url else "http://$url"
            return if (withScheme.endsWith("/")) withScheme else "$withScheme/"
        }

        /** An encoded form of a name: its character codes, one after another. */
        @JvmStatic
        fun encodeName(name: String): String = name.map { it.code }.joinToString("")

        @JvmStatic
        fun navigateToLogin(activity: Activity) {
            activity.startActivity(
                android.content.Intent(activity, WelcomeActivity::class.java)
            )
            activity.finish()
        }
    }
}
