/*
 * Imports a provider's catalogue into the local database as a fixed chain of steps: movie
 * categories, movie streams, series categories, series, live categories, live streams, then a
 * backdrop pass built from per-movie info and series artwork. onCreate sends the first pending
 * request, and each request carries a callback tagged with its action name. The success handlers
 * (onCategoriesLoaded, onStreamsLoaded) or onError then set that step's stored status and call
 * startImport with the code of the next step. The stored statuses are what let a step be skipped,
 * so a run resumes at the first step not yet marked done. saveCategories and saveStreamData
 * replace the old rows before the chain goes on, and the chain ends in finishImport, which shows a
 * toast and opens either the EPG import or the dashboard.
 */
package com.velbevel.devplayer.activities

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.callbacks.ContentCallback
import app.core.ApiClient
import app.core.AppUtils
import app.core.NetworkChecker
import app.core.CategoryCallback
import app.core.LocaleUtils
import app.core.SeriesCallback
import app.core.StreamCallback
import app.core.ThemeHelper
import app.core.VodInfoCallback
import app.core.ApiService
import app.listeners.BaseActivity
import app.listeners.ToastUtils
import app.query.AppPreferences
import app.query.DatabaseHelper2
import app.query.PrefsHolder
import app.query.StreamQueries
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.super4k.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Serves as the ContentCallback for each request it sends, since every enqueue passes this
 * activity. The type tag given to each callback is the string that the when blocks in
 * onCategoriesLoaded, onStreamsLoaded and onError switch on.
 */
class ImportActivity : BaseActivity(), ContentCallback {

    /**
     * Created in onCreate, so it must not be used before onCreate runs. saveCategories and
     * saveStreamData use it to clear and refill tables, and resetBackdropAndLoad uses it to read
     * the movie list. Its database field is set to an open writable database before each reset and
     * closed in a finally block.
     */
    lateinit var streamDatabase: DatabaseHelper2
    /**
     * True when the launch action names a single content type. updateStatusText then shows the
     * other rows as completed instead of waiting. It changes only labels, never which requests
     * run.
     */
    var importOnly = false
    /**
     * Position in streamModels during the backdrop pass. It goes up by one after each get_vod_info
     * reply or failure and equals streamModels.size once every movie is handled. Nothing in this
     * class resets it.
     */
    var vodInfoIndex = 0
    /**
     * Raised only inside the exclusive request branches of onCreate, so it ends as 0 or 1.
     * finishImport shows the general update toast only when it is not 0.
     */
    var loadRequestCount = 0
    /**
     * Movie streams read back from the database by resetBackdropAndLoad. importNextVodInfo walks
     * this list by vodInfoIndex, one info request per movie.
     */
    var streamModels: ArrayList<StreamDataModel> = ArrayList()

    /**
     * Action of the launching intent, or null when the intent has none. onCreate and finishImport
     * test it with contains, so a phrase counts wherever it appears in the action.
     */
    var intentAction: String? = ""
    /**
     * Read from the url preference in onCreate and passed to ApiClient.createRetrofit for every
     * request. It stays empty until onCreate runs.
     */
    var baseUrl = ""

    /**
     * Both lookups are nullable, so a layout that lacks either id is left unchanged.
     */
    fun hideAdLayouts() {
        findViewById<RelativeLayout?>(R.id.rl_ads)?.visibility = View.GONE
        findViewById<RelativeLayout?>(R.id.rl_ads2)?.visibility = View.GONE
    }

    /**
     * Request codes name the step startImport resumes from and the label group updateStatusText
     * shows. startImport compares them by equality, so START_IMPORT_REQUEST and any unknown string
     * fall to its final else and finish the import.
     */
    companion object {
        private const val START_IMPORT_REQUEST = "0"
        private const val MOVIE_STREAM_IMPORT_REQUEST = "1"
        private const val SERIES_CATEGORY_IMPORT_REQUEST = "2"
        private const val SERIES_STREAM_IMPORT_REQUEST = "3"
        private const val LIVE_CATEGORY_IMPORT_REQUEST = "4"
        private const val LIVE_STREAM_IMPORT_REQUEST = "5"
        private const val BACKDROP_IMPORT_REQUEST = "6"
    }

    // Continues the import chain with the first step that is still pending
    fun startImport(requestName: String) {
        // Each branch checks the stored statuses in chain order, starting at the step its code
        // names, and sends the first request still pending. Each call sends at most one request,
        // because the next call comes from that request's handler. For example,
        // SERIES_STREAM_IMPORT_REQUEST with series data done and live hidden goes straight to the
        // backdrop check.
        if (requestName == MOVIE_STREAM_IMPORT_REQUEST) {
            // Movie streams use a boolean flag, so any value other than true, including a missing
            // key, counts as pending. Unlike the other codes, this branch does not update the
            // labels first.
            if (PrefsHolder.prefs?.getBoolean("movieDataApiStatus", false) != true) {
                try {
                    // A new service is built from baseUrl for each request. The credentials fall
                    // back to empty strings when the preference store or the key is missing.
                    val retrofit = ApiClient.createRetrofit(baseUrl).create(ApiService::class.java)

                    val username = AppPreferences.prefs?.getString("username","") ?: ""
                    val password = AppPreferences.prefs?.getString("password","") ?: ""

                    retrofit
                        ?.getStreams(username, password, "get_vod_streams")
                        ?.enqueue(StreamCallback(this, "get_vod_streams"))
                }catch (ex: Exception){
                    // If building the client or enqueueing throws, the step is reported as failed.
                    // onError resets its flag and moves on, so one bad request never
                    // stalls the chain.
                    onError("get_vod_streams")
                }
            } else if (PrefsHolder.seriesCatStatus()  == "0") {
                // Movie streams are done, so the chain moves on to series categories. For these
                // string statuses only "0" counts as pending.
                try {
                    val retrofit = ApiClient.createRetrofit(baseUrl).create(ApiService::class.java)

                    val username = AppPreferences.prefs?.getString("username","") ?: ""
                    val password = AppPreferences.prefs?.getString("password","") ?: ""

                    retrofit
                        ?.getCategories(username, password, "get_series_categories")
                        ?.enqueue(CategoryCallback(this, "get_series_categories"))
                }catch (ex: Exception){
                    onError("get_series_categories")
                }
            } else if (PrefsHolder.seriesDataStatus() == "0") {
                try {
                    val retrofit = ApiClient.createRetrofit(baseUrl).create(ApiService::class.java)

                    val username = AppPreferences.prefs?.getString("username","") ?: ""
                    val password = AppPreferences.prefs?.getString("password","") ?: ""

                    retrofit
                        ?.getActionData(username, password, "get_series")
                        ?.enqueue(SeriesCallback(this, "get_series"))
                }catch (ex: Exception){
                    ex.printStackTrace()
                    onError("get_series")
                }
            } else if (!PrefsHolder.isLiveHidden() && PrefsHolder.liveCatStatus() == "0") {
                try {
                    val retrofit = ApiClient.createRetrofit(baseUrl).create(ApiService::class.java)

                    val username = AppPreferences.prefs?.getString("username","") ?: ""
                    val password = AppPreferences.prefs?.getString("password","") ?: ""

                    retrofit
                        ?.getCategories(username, password, "get_live_categories")
                        ?.enqueue(CategoryCallback(this, "get_live_categories"))
                }catch (ex: Exception){
                    onError("get_live_categories")
                }
            } else if (!PrefsHolder.isLiveHidden() && PrefsHolder.liveDataStatus() == "0") {
                try {
                    val retrofit = ApiClient.createRetrofit(baseUrl).create(ApiService::class.java)

                    val username = AppPreferences.prefs?.getString("username","") ?: ""
                    val password = AppPreferences.prefs?.getString("password","") ?: ""

                    retrofit
                        ?.getStreams(username, password, "get_live_streams")
                        ?.enqueue(StreamCallback(this, "get_live_streams"))
                }catch (ex: Exception){
                    onError("get_live_streams")
                }
            } else if (PrefsHolder.backdropStatus() == "0") {
                // Backdrops are the last step. resetBackdropAndLoad either starts the per-movie
                // pass or, if the step is already marked done, finishes.
                resetBackdropAndLoad()
            } else {
                // Every step is done, so the import ends without sending a new request.
                finishImport()
            }
        } else if (requestName == SERIES_CATEGORY_IMPORT_REQUEST) {
            // Unlike MOVIE_STREAM_IMPORT_REQUEST, this code moves the labels to the series row
            // before choosing a step.
            updateStatusText(SERIES_CATEGORY_IMPORT_REQUEST)

            if (PrefsHolder.seriesCatStatus() == "0") {
                try {
                    val retrofit = ApiClient.createRetrofit(baseUrl).create(ApiService::class.java)

                    val username = AppPreferences.prefs?.getString("username","") ?: ""
                    val password = AppPreferences.prefs?.getString("password","") ?: ""

                    retrofit
                        ?.getCategories(username, password, "get_series_categories")
                        ?.enqueue(CategoryCallback(this, "get_series_categories"))
                }catch (ex: Exception){
                    onError("get_series_categories")
                }
            } else if (PrefsHolder.seriesDataStatus() == "0") {
                try {
                    val retrofit = ApiClient.createRetrofit(baseUrl).create(ApiService::class.java)

                    val username = AppPreferences.prefs?.getString("username","") ?: ""
                    val password = AppPreferences.prefs?.getString("password","") ?: ""

                    retrofit
                        ?.getActionData(username, password, "get_series")
                        ?.enqueue(SeriesCallback(this, "get_series"))
                }catch (ex: Exception){
                    ex.printStackTrace()
                    onError("get_series")
                }
            } else if (!PrefsHolder.isLiveHidden() && PrefsHolder.liveCatStatus() == "0") {
                try {
                    val retrofit = ApiClient.createRetrofit(baseUrl).create(ApiService::class.java)

                    val username = AppPreferences.prefs?.getString("username","") ?: ""
                    val password = AppPreferences.prefs?.getString("password","") ?: ""

                    retrofit
                        ?.getCategories(username, password, "get_live_categories")
                        ?.enqueue(CategoryCallback(this, "get_live_categories"))
                }catch (ex: Exception){
                    onError("get_live_categories")
                }
            } else if (!PrefsHolder.isLiveHidden() && PrefsHolder.liveDataStatus() == "0") {
                try {
                    val retrofit = ApiClient.createRetrofit(baseUrl).create(ApiService::class.java)

                    val username = AppPreferences.prefs?.getString("username","") ?: ""
                    val password = AppPreferences.prefs?.getString("password","") ?: ""

                    retrofit
                        ?.getStreams(username, password, "get_live_streams")
                        ?.enqueue(StreamCallback(this, "get_live_streams"))
                }catch (ex: Exception){
                    onError("get_live_streams")
                }
            } else if (PrefsHolder.backdropStatus() == "0") {
                resetBackdropAndLoad()
            } else {
                finishImport()
            }
        } else if (requestName == SERIES_STREAM_IMPORT_REQUEST) {
            // Begins at series data, so the series categories check is skipped entirely for this
            // code.
            updateStatusText(SERIES_STREAM_IMPORT_REQUEST)

            if (PrefsHolder.seriesDataStatus() == "0") {
                try {
                    val retrofit = ApiClient.createRetrofit(baseUrl).create(ApiService::class.java)

                    val username = AppPreferences.prefs?.getString("username","") ?: ""
                    val password = AppPreferences.prefs?.getString("password","") ?: ""

                    retrofit
                        ?.getActionData(username, password, "get_series")
                        ?.enqueue(SeriesCallback(this, "get_series"))
                }catch (ex: Exception){
                    ex.printStackTrace()
                    onError("get_series")
                }
            } else if (!PrefsHolder.isLiveHidden() && PrefsHolder.liveCatStatus() == "0") {
                try {
                    val retrofit = ApiClient.createRetrofit(baseUrl).create(ApiService::class.java)

                    val username = AppPreferences.prefs?.getString("username","") ?: ""
                    val password = AppPreferences.prefs?.getString("password","") ?: ""

                    retrofit
                        ?.getCategories(username, password, "get_live_categories")
                        ?.enqueue(CategoryCallback(this, "get_live_categories"))
                }catch (ex: Exception){
                    onError("get_live_categories")
                }
            } else if (!PrefsHolder.isLiveHidden() && PrefsHolder.liveDataStatus() == "0") {
                try {
                    val retrofit = ApiClient.createRetrofit(baseUrl).create(ApiService::class.java)

                    val username = AppPreferences.prefs?.getString("username","") ?: ""
                    val password = AppPreferences.prefs?.getString("password","") ?: ""

                    retrofit
                        ?.getStreams(username, password, "get_live_streams")
                        ?.enqueue(StreamCallback(this, "get_live_streams"))
                }catch (ex: Exception){
                    onError("get_live_streams")
                }
            } else if (PrefsHolder.backdropStatus() == "0") {
                resetBackdropAndLoad()
            } else {
                finishImport()
            }
        } else if (requestName == LIVE_CATEGORY_IMPORT_REQUEST) {
            // The live codes read the status keys directly and do not check whether live is
            // hidden. Every caller in this class passes them only when hideLiveTv is false.
            updateStatusText(LIVE_CATEGORY_IMPORT_REQUEST)

            if ((PrefsHolder.prefs?.getString("liveCatStatus","0") ?: "0") == "0") {
                try {
                    val retrofit = ApiClient.createRetrofit(baseUrl).create(ApiService::class.java)

                    val username = AppPreferences.prefs?.getString("username","") ?: ""
                    val password = AppPreferences.prefs?.getString("password","") ?: ""

                    retrofit
                        ?.getCategories(username, password, "get_live_categories")
                        ?.enqueue(CategoryCallback(this, "get_live_categories"))
                }catch (ex: Exception){
                    onError("get_live_categories")
                }
            } else if ((PrefsHolder.prefs?.getString("liveDataStatus","0") ?: "0") == "0") {
                try {
                    val retrofit = ApiClient.createRetrofit(baseUrl).create(ApiService::class.java)

                    val username = AppPreferences.prefs?.getString("username","") ?: ""
                    val password = AppPreferences.prefs?.getString("password","") ?: ""

                    retrofit
                        ?.getStreams(username, password, "get_live_streams")
                        ?.enqueue(StreamCallback(this, "get_live_streams"))
                }catch (ex: Exception){
                    onError("get_live_streams")
                }
            } else if ((PrefsHolder.prefs?.getString("backdropDataStatus", "0") ?: "0") == "0") {
                resetBackdropAndLoad()
            } else {
                finishImport()
            }
        } else if (requestName == LIVE_STREAM_IMPORT_REQUEST) {
            updateStatusText(LIVE_STREAM_IMPORT_REQUEST)

            if ((PrefsHolder.prefs?.getString("liveDataStatus","0") ?: "0") == "0") {
                try {
                    val retrofit = ApiClient.createRetrofit(baseUrl).create(ApiService::class.java)

                    val username = AppPreferences.prefs?.getString("username","") ?: ""
                    val password = AppPreferences.prefs?.getString("password","") ?: ""

                    retrofit
                        ?.getStreams(username, password, "get_live_streams")
                        ?.enqueue(StreamCallback(this, "get_live_streams"))
                }catch (ex: Exception){
                    onError("get_live_streams")
                }
            } else if ((PrefsHolder.prefs?.getString("backdropDataStatus", "0") ?: "0") == "0") {
                resetBackdropAndLoad()
            } else {
                finishImport()
            }
        } else if (requestName == BACKDROP_IMPORT_REQUEST) {
            // Only the backdrop step is left to check for this code.
            if ((PrefsHolder.prefs?.getString("backdropDataStatus", "0") ?: "0") == "0") {
                resetBackdropAndLoad()
            } else {
                finishImport()
            }
        } else {
            // START_IMPORT_REQUEST and unknown codes end up here and finish the import.
            finishImport()
        }
    }

    /**
     * Clears the backdrop table and starts the per-movie info pass over the stored movies. If
     * backdropDataStatus is already 1, it goes straight to finishImport.
     */
    fun resetBackdropAndLoad() {
        if ((PrefsHolder.prefs?.getString("backdropDataStatus", "0") ?: "0") == "0") {
            // A separate helper instance does the drop. Its database is closed in finally whether
            // or not the drop succeeded, and a failed drop is only printed, so the pass still
            // starts.
            val databaseHelper = DatabaseHelper2(this)
            //Reset backdrop table
            try {
                val writableDatabase = databaseHelper.writableDatabase
                databaseHelper.database = writableDatabase
                if (writableDatabase != null) {
                    // Dropping and then running the helper's own onCreate on the same open
                    // database leaves the backdrop table as the helper sets it up, before any new
                    // rows arrive.
                    writableDatabase.execSQL("DROP TABLE IF EXISTS table_back_drop")
                    databaseHelper.onCreate(writableDatabase)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                databaseHelper.database?.close()
            }

            // The movie list is read from the activity's shared helper after the reset. On a fresh
            // activity vodInfoIndex is 0, so the pass starts with the first movie.
            streamModels = streamDatabase.loadStreams("movie")

            importNextVodInfo()
        } else {
            finishImport()
        }
    }

    fun importNextVodInfo() {
        // The backdrop step is marked done on every call, before any info arrives. A later
        // resetBackdropAndLoad or BACKDROP_IMPORT_REQUEST therefore goes straight to finishImport,
        // even if this pass is cut short.
        PrefsHolder.editor?.putString("backdropDataStatus", "1")
        PrefsHolder.editor?.apply()
        try {
            // With three movies, indexes 0, 1 and 2 each send one get_vod_info request. The reply
            // or error for index 2 raises the index to 3, which equals the size and hands over to
            // saveBackdropSeries.
            if (streamModels.isNotEmpty()) {
                // Passing the last index ends the movie pass and hands over to series backdrops.
                if (vodInfoIndex == streamModels.size) {
                    saveBackdropSeries()
                } else if (streamModels.size > vodInfoIndex) {
                    val model = streamModels[vodInfoIndex]

                    try {
                        val retrofit = ApiClient.createRetrofit(baseUrl).create(ApiService::class.java)

                        val username = AppPreferences.prefs?.getString("username","") ?: ""
                        val password = AppPreferences.prefs?.getString("password","") ?: ""

                        // VodInfoCallback keeps the model and tags the reply get_vod_info.
                        // onStreamsLoaded and onError use that tag to move on to the next movie.
                        retrofit
                            ?.getVodInfo(
                                username,
                                password,
                                "get_vod_info",
                                model.streamId
                            )
                            ?.enqueue(VodInfoCallback(model, this, "get_vod_info"))
                    } catch (ex: Exception) {
                        // A failed vod info request still advances the index through
                        // onError.
                        onError("get_vod_info")
                    }
                }
            } else {
                // With no stored movies, the movie pass is skipped and only series backdrops are
                // saved.
                saveBackdropSeries()
            }
        } catch (ex: Exception) {
             // Any exception in this method ends the import instead of leaving the chain waiting.
             finishImport()
        }
    }

    /**
     * Marks the category step done, then saveCategories stores the list and continues with that
     * type's streams. A null or empty reply still marks the step done, but it leaves the old rows
     * in place.
     */
    override fun onCategoriesLoaded(categories: ArrayList<CategoryModel>?, type: String) {
        when (type) {
            "get_vod_categories" -> {
                PrefsHolder.editor?.putBoolean("movieCategoryApiStatus", true)
                PrefsHolder.editor?.apply()
                // Movie categories are saved, and the chain resumes at movie streams.
                saveCategories(categories, "movie", MOVIE_STREAM_IMPORT_REQUEST)
            }
            "get_series_categories" -> {
                PrefsHolder.editor?.putString("SeriesCatStatus", "1")
                PrefsHolder.editor?.apply()
                saveCategories(categories, "series", SERIES_STREAM_IMPORT_REQUEST)
            }
            "get_live_categories" -> {
                PrefsHolder.editor?.putString("liveCatStatus", "1")
                PrefsHolder.editor?.apply()
                // With live TV hidden, the live streams step is skipped and the chain goes on to
                // backdrops.
                if (PrefsHolder.prefs?.getBoolean("hideLiveTv",false) == true) {
                    saveCategories(categories, "live", BACKDROP_IMPORT_REQUEST)
                } else {
                    saveCategories(categories, "live", LIVE_STREAM_IMPORT_REQUEST)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Handles both full stream lists, which mark their step done and replace the stored table, and
     * per-movie info replies from the backdrop pass.
     */
    override fun onStreamsLoaded(streams: ArrayList<StreamDataModel>?, type: String) {
        when (type) {
            "get_vod_streams" -> {
                PrefsHolder.editor?.putBoolean("movieDataApiStatus", true)
                PrefsHolder.editor?.apply()
                // Movie streams are saved, and the chain continues with series categories.
                saveStreamData(streams, "movie", SERIES_CATEGORY_IMPORT_REQUEST)
            }
            "get_series" -> {
                PrefsHolder.editor?.putString("SeriesDataStatus", "1")
                PrefsHolder.editor?.apply()
                if (PrefsHolder.prefs?.getBoolean("hideLiveTv",false) == true) {
                    saveStreamData(streams, "series", BACKDROP_IMPORT_REQUEST)
                } else {
                    saveStreamData(streams, "series", LIVE_CATEGORY_IMPORT_REQUEST)
                }
            }
            "get_live_streams" -> {
                PrefsHolder.editor?.putString("liveDataStatus", "1")
                PrefsHolder.editor?.apply()
                // Live streams are the last content step before backdrops.
                saveStreamData(streams, "live", BACKDROP_IMPORT_REQUEST)
            }
            "get_vod_info" -> {
                try {
                    // Only the first entry of an info reply is used. A null or empty reply just
                    // moves on to the next movie.
                    if (!streams.isNullOrEmpty()) {
                        val streamModel = streams[0]

                        // Only movies that come with artwork are stored as backdrops
                        if (!streamModel.backdropPath.isNullOrEmpty() || !streamModel.movieImage.isNullOrEmpty() || !streamModel.youtubeTrailer.isNullOrEmpty()) {
                            // The insert is launched and not awaited, so the index advances and
                            // importNextVodInfo runs without waiting for this row to be written.
                            CoroutineScope(Dispatchers.Main).launch {
                                DatabaseHelper2(this@ImportActivity).insertStreams(streams, "backdrop", false)
                            }
                        }
                    }

                    vodInfoIndex++
                    importNextVodInfo()
                } catch (ex: Exception) {
                    // A failure while reading the reply also moves to the next movie, so one bad
                    // entry cannot stall the pass.
                    vodInfoIndex++
                    importNextVodInfo()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Replaces the stored categories of one type, then resumes the chain at requestName. A null or
     * empty list leaves the existing rows untouched and continues at once.
     */
    fun saveCategories(categories: ArrayList<CategoryModel>?, categoryType: String, requestName: String) {
        if (categories.isNullOrEmpty()) {
            startImport(requestName)
        } else {
            // Runs on the main dispatcher, so the delete, the insert and the following startImport
            // all happen on the main thread, in that order.
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    val writableDatabase = streamDatabase.writableDatabase
                    streamDatabase.database = writableDatabase
                    // Only rows whose category_type matches are removed. For example, saving live
                    // categories keeps the movie and series rows.
                    writableDatabase?.delete("table_categories", "category_type='$categoryType'", null)
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    streamDatabase.database?.close()
                }
                // The insert runs even if the delete failed, since that exception is only printed.
                streamDatabase.insertCategories(categories, categoryType, false)

                // As in saveStreamData, the next step starts only after the rows are inserted.
                startImport(requestName)
            }
        }
    }

    /**
     * Rebuilds the whole stream table for streamType, fills it with streams, then resumes at
     * requestName. Unlike saveCategories there is no empty check, so a null or empty list still
     * drops the old table.
     */
    fun saveStreamData(streams: ArrayList<StreamDataModel>?, streamType: String, requestName: String) {
        // The stream table is rebuilt on a background dispatcher, and the next step starts after the insert
        CoroutineScope(Dispatchers.IO).launch {
            try {
                streamDatabase.database = streamDatabase.writableDatabase
                // The table name is looked up from StreamQueries for this stream type, so only
                // that table is dropped.
                val tableName = StreamQueries.getTableName(streamType)
                val database = streamDatabase.database
                if (database != null) {
                    database.execSQL("DROP TABLE IF EXISTS $tableName")
                    // The helper's onCreate runs again on the open database after the drop, before
                    // the new rows are inserted.
                    streamDatabase.onCreate(database)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                streamDatabase.database?.close()
            }
            // Runs on the IO thread. A failed drop is only printed, and the insert still runs.
            streamDatabase.insertStreams(streams, streamType)

            // Runs after the rows above are inserted, back on the main thread.
            withContext(Dispatchers.Main) {
                startImport(requestName)
            }
        }
    }

    /**
     * Resets the failed step's stored flag to not done and resumes at the code of the following
     * step. That code's branches start checking after the failed step, so startImport does not
     * choose it again straight away.
     */
    override fun onError(type: String) {
        when (type) {
            "get_vod_categories" -> {
                PrefsHolder.editor?.putBoolean("movieCategoryApiStatus", false)
                PrefsHolder.editor?.apply()
                // For example, if categories fail while movie streams are pending, code 1 sends
                // get_vod_streams next.
                startImport(MOVIE_STREAM_IMPORT_REQUEST)
            }
            "get_vod_streams" -> {
                PrefsHolder.editor?.putBoolean("movieDataApiStatus", false)
                PrefsHolder.editor?.apply()
                startImport(SERIES_CATEGORY_IMPORT_REQUEST)
            }
            "get_series_categories" -> {
                PrefsHolder.editor?.putString("SeriesCatStatus", "0")
                PrefsHolder.editor?.apply()
                // Code 3 starts at the series data check, so the failed series categories request
                // is not sent again in this run.
                startImport(SERIES_STREAM_IMPORT_REQUEST)
            }
            "get_series" -> {
                PrefsHolder.editor?.putString("SeriesDataStatus", "0")
                PrefsHolder.editor?.apply()
                // As on success, the live steps are skipped when hideLiveTv is true.
                if (PrefsHolder.prefs?.getBoolean("hideLiveTv",false) == true) {
                    startImport(BACKDROP_IMPORT_REQUEST)
                } else {
                    startImport(LIVE_CATEGORY_IMPORT_REQUEST)
                }
            }
            "get_live_categories" -> {
                PrefsHolder.editor?.putString("liveCatStatus", "0")
                PrefsHolder.editor?.apply()
                if (PrefsHolder.prefs?.getBoolean("hideLiveTv",false) == true) {
                    startImport(BACKDROP_IMPORT_REQUEST)
                } else {
                    startImport(LIVE_STREAM_IMPORT_REQUEST)
                }
            }
            "get_live_streams" -> {
                PrefsHolder.editor?.putString("liveDataStatus", "0")
                PrefsHolder.editor?.apply()
                startImport(BACKDROP_IMPORT_REQUEST)
            }
            "get_vod_info" -> {
                // A failed info request counts as handled, and the pass continues with the next
                // movie.
                vodInfoIndex++
                importNextVodInfo()
            }
            else -> {
            }
        }
    }

    /**
     * Saves series artwork as backdrops and then finishes. This closes the backdrop step and the
     * whole chain, and every branch below calls finishImport.
     */
    fun saveBackdropSeries() {
        val tempModels = ArrayList<StreamDataModel>()

        // This local list shadows the movie list field, which stays as it was.
        val streamModels: ArrayList<StreamDataModel> = DatabaseHelper2(this).loadStreams("series")

        if (streamModels.isNotEmpty()) {
            for (model in streamModels) {
                // A series is kept if it has either a backdrop path or a cover. For example, one
                // with only a cover is stored and one with neither is skipped.
                if (model.backdropPath.isNullOrEmpty() && model.cover.isNullOrEmpty()) {
                    continue
                }
                tempModels.add(model)
            }
            if (tempModels.isNotEmpty()) {
                // Unlike the movie backdrops, this insert runs directly on the calling thread
                // before finishImport.
                DatabaseHelper2(this).insertStreams(tempModels, "backdrop", false)
                finishImport()
            } else {
                finishImport()
            }
        } else {
            finishImport()
        }
    }

    /**
     * Sets the three row labels and the progress line for the step a request code names. Codes 0,
     * 1 and 6 show movies updating, 2 and 3 series, and 4 and 5 live. Rows already passed read
     * completed, and later rows read waiting unless importOnly marks them completed. Any other
     * code changes nothing.
     */
    fun updateStatusText(requestName: String) {
        if (requestName == START_IMPORT_REQUEST || requestName == MOVIE_STREAM_IMPORT_REQUEST || requestName == BACKDROP_IMPORT_REQUEST) {

            hideAdLayouts()

            findViewById<TextView?>(R.id.tvMovieStatus)?.text = getString(R.string.updating)

            findViewById<TextView?>(R.id.tvSeriesStatus)?.text = if (importOnly)
                getString(R.string.completed)
            else
                getString(R.string.waiting)

            findViewById<TextView?>(R.id.tvLiveStatus)?.text = if (importOnly)
                getString(R.string.completed)
            else
                getString(R.string.waiting)

            // The progress line joins the update word, the content type and the please-wait text
            // across a line break.
            findViewById<TextView?>(R.id.tvImportingStreams)?.text = getString(R.string.now_update) + " " + getString(R.string.movies) + ". \n" + getString(R.string.please_wait)
        }
        else if (requestName == SERIES_CATEGORY_IMPORT_REQUEST || requestName == SERIES_STREAM_IMPORT_REQUEST) {

            hideAdLayouts()

            findViewById<TextView?>(R.id.tvMovieStatus)?.text = getString(R.string.completed)

            findViewById<TextView?>(R.id.tvSeriesStatus)?.text = getString(R.string.updating)

            findViewById<TextView?>(R.id.tvLiveStatus)?.text = if (importOnly)
                getString(R.string.completed)
            else
                getString(R.string.waiting)

            findViewById<TextView?>(R.id.tvImportingStreams)?.text = getString(R.string.now_update) + " " + getString(R.string.series) + ". \n" + getString(R.string.please_wait)
        }
        else if (requestName == LIVE_CATEGORY_IMPORT_REQUEST || requestName == LIVE_STREAM_IMPORT_REQUEST) {

            hideAdLayouts()

            findViewById<TextView?>(R.id.tvMovieStatus)?.text = getString(R.string.completed)

            findViewById<TextView?>(R.id.tvSeriesStatus)?.text = getString(R.string.completed)

            findViewById<TextView?>(R.id.tvLiveStatus)?.text = getString(R.string.updating)

            findViewById<TextView?>(R.id.tvImportingStreams)?.text = getString(R.string.now_update) + " " + getString(R.string.live) + ". \n" + getString(R.string.please_wait)
        }
    }

    /**
     * Shows a closing toast chosen from the launch action, then opens the EPG import or the
     * dashboard. finish() closes this screen in both cases.
     */
    fun finishImport() {
        // A drop only live action has no toast of its own here and falls through to the general
        // branch below.
        if (intentAction != null && intentAction!!.contains(" drop only movie")) {
            ToastUtils.showToast(getString(R.string.refresh_movie_successfully), 2000, 1)
        } else if (intentAction != null && intentAction!!.contains("drop only series")) {
            ToastUtils.showToast(getString(R.string.refresh_series_successfully), 2000, 1)
        } else if (intentAction != null && intentAction!!.contains("already data loaded")) {
            Log.i("ImportActivity", "")
        } else {
            // Zero means onCreate sent no request (every step already done, or no network), so no
            // update toast is shown.
            if (loadRequestCount != 0) {
                // The wording depends on whether live TV is hidden, so the message names only the
                // types that were imported.
                if (PrefsHolder.prefs?.getBoolean("hideLiveTv",false) == true) {
                    ToastUtils.showToast(getString(R.string.only_movie_series_update_messages), 2000, 1)
                } else {
                    ToastUtils.showToast(getString(R.string.movie_series_update_message), 2000, 1)
                }
            } else {
                Log.i("ImportActivity", "")
            }
        }
        // The EPG import opens when epg_api_status is not true and external_epg is not false. For
        // example, with both keys missing they read false and true, so the EPG screen opens.
        if (PrefsHolder.prefs?.getBoolean("epg_api_status",false) != true && PrefsHolder.prefs?.getBoolean("external_epg", true) != false) {
            val intent = Intent(this@ImportActivity, ImportEPGActivity::class.java)
            startActivity(intent)
            finish()
        } else {
            val intent = Intent(this@ImportActivity, DashboardActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reapplies the orientation handling from the current configuration whenever the
        // configuration changes.
        AppUtils.applyOrientation(this@ImportActivity.resources.configuration.orientation, this@ImportActivity)
    }

    /**
     * Sets up the screen and reads the url and the launch action. It then picks the first pending
     * step, counts it and sends its request, and with no network it finishes at once.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_import)
        streamDatabase = DatabaseHelper2(this@ImportActivity)

        baseUrl = AppPreferences.prefs?.getString("url","") ?: ""

        // The live row is shown only when live TV is not hidden.
        if (PrefsHolder.isLiveHidden()) {
            findViewById<LinearLayout>(R.id.ll_live)?.visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_live)?.visibility = View.VISIBLE
        }

        val intent = intent
        if (intent != null) {
            intentAction = intent.action
        }

        // The action only changes the labels here and the toast in finishImport. Which requests
        // run still depends on the stored flags checked below.
        if (intentAction != null && intentAction!!.contains(" drop only movie")) {
            importOnly = true
            updateStatusText(MOVIE_STREAM_IMPORT_REQUEST)
        } else if (intentAction != null && intentAction!!.contains("drop only series")) {
            importOnly = true
            updateStatusText(SERIES_STREAM_IMPORT_REQUEST)
        } else if (intentAction != null && intentAction!!.contains(" drop only live")) {
            importOnly = true
            updateStatusText(LIVE_STREAM_IMPORT_REQUEST)
        } else {
            importOnly = false
            updateStatusText(START_IMPORT_REQUEST)

            // Replaces the progress line that updateStatusText(START_IMPORT_REQUEST) has just set.
            findViewById<TextView>(R.id.tvImportingStreams)?.text = this.getString(R.string.downloads_movies)
        }

        // The chain starts only when a network is available. Otherwise no request is sent and
        // the activity moves on at once, with loadRequestCount still 0.
        if (NetworkChecker.isNetworkAvailable()) {
            // Movie categories are the first step, and on this path the current date is stored
            // before the request.
            if (PrefsHolder.prefs?.getBoolean("movieCategoryApiStatus",false) != true) {
                PrefsHolder.editor?.putString("date", AppUtils.currentDate())
                PrefsHolder.editor?.apply()

                // The count goes up before the request is sent, so even a request that fails at
                // once still leads to the update toast in finishImport.
                loadRequestCount++
                updateStatusText(START_IMPORT_REQUEST)

                try {
                    val retrofit = ApiClient.createRetrofit(baseUrl).create(ApiService::class.java)

                    val username = AppPreferences.prefs?.getString("username","") ?: ""
                    val password = AppPreferences.prefs?.getString("password","") ?: ""

                    retrofit
                        ?.getCategories(username, password, "get_vod_categories")
                        ?.enqueue(CategoryCallback(this, "get_vod_categories"))
                }catch (ex: Exception){
                    onError("get_vod_categories")
                }
            } else if (PrefsHolder.prefs?.getBoolean("movieDataApiStatus",false) != true) {
                loadRequestCount++
                updateStatusText(MOVIE_STREAM_IMPORT_REQUEST)

                try {
                    val retrofit = ApiClient.createRetrofit(baseUrl).create(ApiService::class.java)

                    val username = AppPreferences.prefs?.getString("username","") ?: ""
                    val password = AppPreferences.prefs?.getString("password","") ?: ""

                    retrofit
                        ?.getStreams(username, password, "get_vod_streams")
                        ?.enqueue(StreamCallback(this, "get_vod_streams"))
                }catch (ex: Exception){
                    onError("get_vod_streams")
                }
            } else if (PrefsHolder.seriesCatStatus() == "0") {
                updateStatusText(SERIES_CATEGORY_IMPORT_REQUEST)

                loadRequestCount++

                try {
                    val retrofit = ApiClient.createRetrofit(baseUrl).create(ApiService::class.java)

                    val username = AppPreferences.prefs?.getString("username","") ?: ""
                    val password = AppPreferences.prefs?.getString("password","") ?: ""

                    retrofit
                        ?.getCategories(username, password, "get_series_categories")
                        ?.enqueue(CategoryCallback(this, "get_series_categories"))
                }catch (ex: Exception){
                    onError("get_series_categories")
                }
            } else if (PrefsHolder.seriesDataStatus() == "0") {
                loadRequestCount++

                updateStatusText(SERIES_STREAM_IMPORT_REQUEST)

                try {
                    val retrofit = ApiClient.createRetrofit(baseUrl).create(ApiService::class.java)

                    val username = AppPreferences.prefs?.getString("username","") ?: ""
                    val password = AppPreferences.prefs?.getString("password","") ?: ""

                    retrofit
                        ?.getActionData(username, password, "get_series")
                        ?.enqueue(SeriesCallback(this, "get_series"))
                }catch (ex: Exception){
                    ex.printStackTrace()
                    onError("get_series")
                }
            } else if (!PrefsHolder.isLiveHidden() && PrefsHolder.liveCatStatus() == "0") {
                loadRequestCount++

                updateStatusText(LIVE_CATEGORY_IMPORT_REQUEST)

                try {
                    val retrofit = ApiClient.createRetrofit(baseUrl).create(ApiService::class.java)

                    val username = AppPreferences.prefs?.getString("username","") ?: ""
                    val password = AppPreferences.prefs?.getString("password","") ?: ""

                    retrofit
                        ?.getCategories(username, password, "get_live_categories")
                        ?.enqueue(CategoryCallback(this, "get_live_categories"))
                }catch (ex: Exception){
                    onError("get_live_categories")
                }
            } else if (!PrefsHolder.isLiveHidden() && PrefsHolder.liveDataStatus() == "0") {
                loadRequestCount++

                updateStatusText(LIVE_STREAM_IMPORT_REQUEST)

                try {
                    val retrofit = ApiClient.createRetrofit(baseUrl).create(ApiService::class.java)

                    val username = AppPreferences.prefs?.getString("username","") ?: ""
                    val password = AppPreferences.prefs?.getString("password","") ?: ""

                    retrofit
                        ?.getStreams(username, password, "get_live_streams")
                        ?.enqueue(StreamCallback(this, "get_live_streams"))
                }catch (ex: Exception){
                    onError("get_live_streams")
                }
            } else if (PrefsHolder.backdropStatus() == "0") {
                // A run that only needs backdrops sends no counted request, so finishImport later
                // shows no update toast.
                resetBackdropAndLoad()
            } else {
                finishImport()
            }
        } else {
            finishImport()
        }
        // The EPG row stays hidden on this screen whichever branch above ran.
        findViewById<LinearLayout>(R.id.ll_EPG)?.visibility = View.GONE
    }

    override fun onPause() {
        super.onPause()
        // Reapplies the app language on pause unless the stored language is en. A missing key
        // reads as ar, so the language is reapplied.
        if ((PrefsHolder.prefs?.getString("language","ar") ?: "ar") != "en")
            LocaleUtils.applyLanguage(this)
    }
}
