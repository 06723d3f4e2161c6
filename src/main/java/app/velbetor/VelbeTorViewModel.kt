package app.velbetor

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import android.database.Cursor
import app.cache.LiveCache
import app.cache.MovieCache
import app.cache.SeriesCache
import app.database.StreamDao
import app.query.DatabaseHelper
import app.query.PrefsHolder
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Exposes category and stream lists to observers through LiveData; each loader runs its work in a
 * coroutine on Dispatchers.Main and sets `.value` from there, so results reach observers on the
 * main thread.
 */
class VelbeTorViewModel(var repository: StreamDao) : ViewModel() {

    /**
     * Set to null when loading fails or no regular or uncategorized category survives filtering.
     * Otherwise it holds the filtered list plus any synthetic entries with ids -1, -4, -3 and -2.
     */
    val categories = MutableLiveData<java.util.ArrayList<CategoryModel>>()
    /**
     * Filled by loadStreamData with the streams of one category or synthetic category.
     */
    val streams = MutableLiveData<java.util.ArrayList<StreamDataModel>>()
    val recentStreams = MutableLiveData<java.util.ArrayList<StreamDataModel>>()
    val favouriteStreams = MutableLiveData<java.util.ArrayList<StreamDataModel>>()
    val playlistStreams = MutableLiveData<java.util.ArrayList<StreamDataModel>>()
    val unCategorizedStreams = MutableLiveData<java.util.ArrayList<StreamDataModel>>()
    val filteredStreams = MutableLiveData<ArrayList<StreamDataModel>>()
    val playlistCategories = MutableLiveData<ArrayList<CategoryModel>>()

    /**
     * Only "series", "live" and "movie" have caches, so any other type always goes through
     * fetchCategories. A cache hit is published immediately, without a coroutine.
     */
    fun loadCategories(type: String, unCategoryText: String, recentWatchText: String, favouriteText: String, allText: String) {
        try {
            val cachedItems = when (type) {
                "series" -> SeriesCache.items
                "live" -> LiveCache.items
                "movie" -> MovieCache.items
                else -> null
            }

            // An empty cache counts as a miss, so a cached empty list never suppresses a reload.
            if (cachedItems.isNullOrEmpty()) {
                CoroutineScope(Dispatchers.Main).launch {
                    fetchCategories(type, unCategoryText, recentWatchText, favouriteText, allText)
                }
            } else {
                categories.value = cachedItems
            }
        } catch (e: java.lang.Exception) {
            // This only covers the synchronous part: launch returns before the fetch runs, so
            // exceptions thrown inside fetchCategories do not reach this block.
            e.printStackTrace()
            categories.value = null
        }
    }

    /**
     * Builds the list in this order: regular categories, then uncategorized appended at the end,
     * then favourite and recent-watch entries inserted at index 0, then "All" inserted at index 0.
     * With every option enabled, the result is All(-1), Recent(-4), Favourite(-3), regular
     * categories, Uncategorized(-2).
     */
    private suspend fun fetchCategories(type: String, unCategoryText: String, recentWatchText: String, favouriteText: String, allText: String) {
        val sharedPref = PrefsHolder.prefs
        val rawCategories = java.util.ArrayList<CategoryModel>()
        // The category list comes from a new StreamDao instance, while every count below comes
        // from `repository`.
        val body = StreamDao()
        val tempCategories = body.getCategories(type, type)
        // When "hideItemCounts" is true, every category is kept without a count. Otherwise only
        // categories with at least one stream are kept, each with its count set. For example, A
        // with 5 streams and B with 0 gives just A with count 5.
        val shouldAddToOriginal = sharedPref?.getBoolean("hideItemCounts", false) ?: false
        // These defaults are always overwritten below. "playlist" shows all three extras, and any
        // unlisted type, including "live_category", hides them all.
        var hideUncategories = true
        var hideRecentWatches = true
        var hideFavourite = true
        if (shouldAddToOriginal) {
            rawCategories.addAll(tempCategories)
        } else {
            for (category in tempCategories) {
                val count = repository.countStreams(category.categoryId, type, type)
                if (count > 0) {
                    category.count = count
                    rawCategories.add(category)
                }
            }
        }
        if (type == "series") {
            hideUncategories = sharedPref?.getBoolean("hideUnCategorySeriesEnable", false) ?: false
            hideRecentWatches = sharedPref?.getBoolean("hideRecentWatchSeries", false) ?: false
            hideFavourite = sharedPref?.getBoolean("hideFavSeries", false) ?: false
        } else if (type == "live") {
            hideUncategories = sharedPref?.getBoolean("hideUnCategoryLiveEnable", false) ?: false
            hideRecentWatches = sharedPref?.getBoolean("hideRecentWatchLive", false) ?: false
            hideFavourite = sharedPref?.getBoolean("hideFavLive", false) ?: false
        } else if (type == "movie") {
            hideUncategories = sharedPref?.getBoolean("hideUnCategoryMovieEnable", false) ?: false
            hideRecentWatches = sharedPref?.getBoolean("hideRecentWatchMovie", false) ?: false
            hideFavourite = sharedPref?.getBoolean("hideFavMovie", false) ?: false
        } else if (type == "playlist") {
            hideUncategories = false
            hideRecentWatches = false
            hideFavourite = false
        } else {
            hideUncategories = true
            hideRecentWatches = true
            hideFavourite = true
        }

        // Handling for uncategorized streams
        if (!hideUncategories) {
            // Id "-2" marks streams without a category, and the entry is added only when at least
            // one such stream exists.
            val uncategorizedCount = repository.countStreams("-2", type, type)
            if(uncategorizedCount>0){
                val uncategorizedCategory = CategoryModel().apply {
                    categoryName = unCategoryText
                    count = uncategorizedCount
                    categoryId = "-2"
                }
                rawCategories.add(uncategorizedCategory)
            }
        }

        // This check runs before the favourite, recent and All entries exist. A type with no
        // regular or uncategorized categories therefore publishes null even if favourites or
        // recent watches exist.
        if(rawCategories.isEmpty()){
            categories.value = null
            return
        }

        if (type == "series" || type == "live_category" || type == "live" || type == "movie") { //add favourite category in series/live/movie
            if (!hideFavourite) {
                // Favourites are counted with "favourite" as the second argument and the content
                // type as the third, matching the query loadStreamData uses for id "-3".
                val favouriteCount = repository.countStreams("-3", "favourite", type)
                if (favouriteCount > 0) {
                    val favouriteCategory = CategoryModel().apply {
                        categoryName = favouriteText
                        count = favouriteCount
                        categoryId = "-3"
                    }
                    rawCategories.add(0, favouriteCategory)
                }
            }
        }

        // Handling for recent watches
        if (type == "live" || type == "movie" || type == "series") { //add recentwatch category in series/movie/live
            if (!hideRecentWatches) {
                // Counts the rows in table_recent_watches for the stored userId (falling back to
                // "-1") and the current type. This reassigns `database` on the shared
                // DatabaseHelper instance, and any query error leaves the count at 0, which hides
                // the entry.
                val watchesCount = DatabaseHelper.getInstance().run {
                    database = readableDatabase
                    val userId = sharedPref?.getString("userId", "-1") ?: "-1"
                    val query = "SELECT *FROM table_recent_watches WHERE userid=? AND stream_type=?"
                    var watchesCount = 0
                    var cursor: Cursor? = null
                    try {
                        cursor = database?.rawQuery(query, arrayOf(userId, type))
                        cursor?.moveToFirst()
                        watchesCount = cursor?.count ?: 0
                    } catch (e: Exception) {
                        e.printStackTrace()  // Print full stack trace
                    } finally {
                        cursor?.close()  // Safely close the cursor to prevent resource leaks
                    }
                    watchesCount
                }
                if (watchesCount > 0) {
                    val recentWatchCategory = CategoryModel().apply {
                        categoryName = recentWatchText
                        count = watchesCount
                        categoryId = "-4"
                    }
                    rawCategories.add(0, recentWatchCategory)
                }
            }
        }
        // "All" uses id "-1". Its count is filled only in the series, live and movie branches, so
        // in the else branch it is added without one.
        val allCategory = CategoryModel().apply {
            categoryName = allText
            categoryId = "-1"
        }
        // "playlist" and "playlist_category" get no "All" entry. Every type not named here gets
        // one unconditionally.
        when (type) {
            "series" -> {
                // The cache is assigned before the "All" entry is inserted into rawCategories on
                // the next lines.
                SeriesCache.items = rawCategories //add in cache

                val hideAllSeriesCat = sharedPref?.getBoolean("hideAllSeriesCat", false) ?: false

                if (!hideAllSeriesCat) {
                    allCategory.count = repository.countStreams("-1", type, type) //all category count
                    rawCategories.add(0, allCategory)
                }
            }

            "live" -> {
                LiveCache.items = rawCategories //add in cache

                val hideAllLiveCat = sharedPref?.getBoolean("hideAllLiveCat", false) ?: false

                if (!hideAllLiveCat) {
                    allCategory.count = repository.countStreams("-1", type, type)
                    rawCategories.add(0, allCategory)
                }
            }

            "movie" -> {
                MovieCache.items = rawCategories //add in cache

                val hideAllMovieCat = sharedPref?.getBoolean("hideAllMovieCat", false) ?: false

                if (!hideAllMovieCat) {
                    allCategory.count = repository.countStreams("-1", type, type)
                    rawCategories.add(0, allCategory)
                }
            }

            "playlist" -> {
            }

            "playlist_category" -> {
            }

            else -> {
                rawCategories.add(0, allCategory)
            }
        }
        // Publishes the list on the main thread, since the caller launched this coroutine on
        // Dispatchers.Main.
        this@VelbeTorViewModel.categories.value = rawCategories

    }

    /**
     * Keeps each "playlist_category" category for which fetchFromDatabase reports data of type
     * "playlist". Unlike loadCategories, it publishes an empty list rather than null when nothing
     * matches.
     */
    fun loadPlaylistCategories() {
        CoroutineScope(Dispatchers.Main).launch {
            val categoriesList = java.util.ArrayList<CategoryModel>()
            val tempCategories = repository.getCategories("playlist_category", "all")
            for (category in tempCategories) {
                val body = repository
                if (body.fetchFromDatabase(category.categoryId, "playlist", "playlist")) {
                    categoriesList.add(category)
                }
            }
            playlistCategories.value = categoriesList
        }
    }

    /**
     * Routes by the synthetic ids that loadCategories assigns. "-4" loads recent watches by
     * loadAllDataType, and "-3" queries with "favourite" in place of dbStreamType. Every other id,
     * including "-1", "-2" and null, goes to queryStreams unchanged.
     */
    fun loadStreamData(loadAllDataType: String, categoryId: String?, dbStreamType: String) {
        CoroutineScope(Dispatchers.Main).launch {
            val streamList : java.util.ArrayList<StreamDataModel> = when (categoryId) {
                "-4" -> repository.getRecentWatches(loadAllDataType)
                "-3" -> repository.queryStreams(categoryId, "favourite", loadAllDataType)
                else -> repository.queryStreams(categoryId, loadAllDataType, dbStreamType)
            }
            streams.value = streamList
        }
    }
}
