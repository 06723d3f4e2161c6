/*
 * Takes the list of parsed M3U streams, sorts it into movie, series and live lists, and builds one
 * category for each distinct category id. It writes the categories and streams to the local
 * database, stores the login type and login flag in preferences, shows a success toast, opens the
 * dashboard and finishes the import screen. An empty list or an error ends with an unable-to-load
 * toast and finishes the screen. The callbacks run off the main thread, so the toasts and the text
 * update are posted with runOnUiThread.
 */
package app.listeners

import android.content.Intent
import app.core.ToastRunnable
import app.query.DatabaseHelper2
import app.query.PrefsHolder
import com.velbevel.devplayer.activities.DashboardActivity
import com.velbevel.devplayer.activities.ImportM3uActivity
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.super4k.R
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.ArrayList
import java.util.HashSet

/**
 * Subscribes to parsed M3U data and saves categories/streams to database
 */
class M3uSaveSubscriber(private val activity: ImportM3uActivity) : Observer<Any> {

    override fun onSubscribe(d: Disposable) { }

    override fun onError(e: Throwable) {
        e.printStackTrace()
        val errorMsg = activity.getString(R.string.unable_load_file)
        activity.runOnUiThread(ToastRunnable(activity, errorMsg, 3000))
        // Finishing is posted after the toast runnable, so the toast is queued first.
        activity.runOnUiThread { activity.finish() }
    }

    override fun onNext(parsedStreams: Any) {
        // The value must be an ArrayList of StreamDataModel; any other type makes this cast throw.
        @Suppress("UNCHECKED_CAST")
        if ((parsedStreams as ArrayList<StreamDataModel>).isNotEmpty()) {
            // Update loading text
            val savingMsg = activity.getString(R.string.saving_file)
            activity.runOnUiThread { activity.findViewById<android.widget.TextView>(R.id.tvLoading)?.text = savingMsg }

            // Separate streams by type
            val liveList = ArrayList<StreamDataModel>()
            val movieList = ArrayList<StreamDataModel>()
            val seriesList = ArrayList<StreamDataModel>()
            val categoryList = ArrayList<CategoryModel>()
            val processedCatIds = HashSet<String>()

            for (stream in parsedStreams) {
                val catId = stream.categoryId ?: ""
                // Any type other than "movie" or "series", null included, goes to the live list
                // below.
                val streamType = stream.streamType

                // Dedupe categories
                if (!processedCatIds.contains(catId)) {
                    // The first stream seen for an id sets the category's name and type. For
                    // example, streams (id 5, movie) then (id 5, series) give one movie category
                    // 5. Streams with a null id are grouped under one category with an empty id.
                    processedCatIds.add(catId)
                    val category = CategoryModel().apply {
                        categoryId = catId
                        categoryName = stream.categoryName
                        categoryType = streamType
                    }
                    categoryList.add(category)
                }

                // Sort by type
                when (streamType) {
                    "movie" -> movieList.add(stream)
                    "series" -> seriesList.add(stream)
                    else -> liveList.add(stream)
                }
            }

            // Save to database
            DatabaseHelper2(activity).insertCategories(categoryList, "xtream code m3u", false)

            // Each non-empty type list is inserted under its own type key, and an empty list makes
            // no insert call.
            if (movieList.isNotEmpty()) {
                DatabaseHelper2(activity).insertStreams(movieList, "movie", false)
            }
            if (seriesList.isNotEmpty()) {
                DatabaseHelper2(activity).insertStreams(seriesList, "series", false)
            }
            if (liveList.isNotEmpty()) {
                DatabaseHelper2(activity).insertStreams(liveList, "live", false)
            }

            // Save login state to preferences
            PrefsHolder.editor?.putString("login_type", "xtream code m3u")?.apply()
            // If PrefsHolder has no editor, both writes are skipped without notice, and the
            // dashboard still opens.
            PrefsHolder.editor?.putBoolean("userLogin", true)?.apply()

            // Show success message and navigate to dashboard
            val successMsg = "Movies, Series and Live updated successfully"
            activity.runOnUiThread(ToastRunnable(activity, successMsg, 3000))

            val intent = Intent(activity, DashboardActivity::class.java)
            activity.startActivity(intent)
            activity.finish()
        } else {
            // Nothing was parsed from the file
            val errorMsg = activity.getString(R.string.unable_load_file)
            activity.runOnUiThread(ToastRunnable(activity, errorMsg, 3000))
            activity.finish()
        }
    }

    override fun onComplete() {

    }
}
