/*
 * Reads stream and category rows from local SQLite databases reached through the DatabaseHelper2
 * and DatabaseHelper singletons, and turns each cursor row into a model list. Most methods put a
 * readable database into the helper's shared database field and run a raw query, inside a
 * transaction for three of them. They walk the cursor from first to last row and close the cursor
 * and the database in finally, so the next call opens the database again. Stream results may then
 * go through AppUtils filters. Exceptions are printed and do not propagate; the list as built so
 * far is returned.
 */
package app.database

import android.database.Cursor
import android.database.DatabaseUtils
import android.util.Log
import app.core.AppUtils
import app.query.DatabaseHelper
import app.query.DatabaseHelper2
import app.query.PrefsHolder
import app.query.StreamQueries
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel

class StreamDao {

    /**
     * Builds the SQL with StreamQueries.buildSortedQuery and turns each row into a model with
     * buildStream using the given type; on an exception the caller gets whatever rows were added
     * before it.
     */
    suspend fun queryStreams(
        categoryId: String?,
        type: String,
        search: String?,
    ): ArrayList<StreamDataModel> {
        val h = DatabaseHelper2.getInstance()
        var streams: ArrayList<StreamDataModel> = ArrayList()
        var cursor: Cursor? = null
        try {
            // The database is fetched again on every call because the finally block closes it.
            h.database = h.readableDatabase
            h.database?.beginTransaction()
            val query = StreamQueries.buildSortedQuery(categoryId, type, search)
            Log.i("query", "$type $query")
            cursor = h.database?.rawQuery(query, null)

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    streams.add(h.buildStream(cursor, type))
                } while (cursor.moveToNext())
            }

            // The read is marked successful before filtering, so the transaction ends as committed
            // in finally.
            h.database?.setTransactionSuccessful()
            // When the helper's convertResults flag is false, the rows already read are discarded
            // and an empty list is returned.
            if (h.convertResults) {
                if (streams.isNotEmpty() && categoryId != null) {
                    // Only the special negative category ids are filtered
                    when (categoryId) {
                        "-1", "-2", "-3", "-4" -> {
                            h.context?.let {
                                // If the filter returns null, the unfiltered list is kept.
                                streams = AppUtils.filterStreams(
                                    it, streams, search ?: ""
                                ) ?: streams
                            }
                        }
                    }
                }
            } else {
                streams.clear()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Cleanup order matters: the cursor closes first, and the transaction must end before
            // the database is closed.
            cursor?.close()
            h.database?.endTransaction()
            h.database?.close()
        }

        return streams
    }

    /**
     * Picks the table and WHERE clause from categoryType. With categoryType "playlist" and
     * fromType "movie", the query binds args [userId, "movie"] against table_playlist_categories.
     * With an unrecognised categoryType such as "radio", the value itself is bound as
     * category_type.
     */
    suspend fun getCategories(
        categoryType: String,
        fromType: String
    ): ArrayList<CategoryModel> {
        val h = DatabaseHelper2.getInstance()
        var categories = ArrayList<CategoryModel>()
        h.database = h.readableDatabase
        var query: String
        var args: Array<String>? = null
        var cursor: Cursor? = null

        try {
            h.database?.beginTransaction()
            query = when (categoryType) {
                "tv_archive_category", "tv_archive" -> "SELECT * FROM table_categories WHERE category_type ='live'"
                "playlist_category", "playlist" -> {
                    // The stored user id falls back to "-1" when there are no prefs or the key is
                    // absent.
                    val userId =
                        PrefsHolder.prefs?.getString("userId", "-1") ?: "-1"
                    when (fromType) {
                        "all" -> "SELECT * FROM table_playlist_categories"
                        "series", "live", "movie" -> {
                            args = arrayOf(userId, fromType)
                            "SELECT * FROM table_playlist_categories WHERE userid=? AND category_type=?"
                        }
                        else -> {
                            args = arrayOf(userId)
                            "SELECT * FROM table_playlist_categories WHERE userid=?"
                        }
                    }
                }
                else -> {
                    args = arrayOf(categoryType)
                    "SELECT * FROM table_categories WHERE category_type =?"
                }
            }

            Log.i("query", "$categoryType $query")
            cursor = h.database?.rawQuery(query, args)

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val myCategory = CategoryModel()
                    // The userid column is read only for the playlist types, which query
                    // table_playlist_categories.
                    if (categoryType == "playlist_category" || categoryType == "playlist") {
                        myCategory.userId =
                            cursor.getString(cursor.getColumnIndex("userid"))
                    }
                    myCategory.categoryType =
                        cursor.getString(cursor.getColumnIndex("category_type"))
                    myCategory.categoryId =
                        cursor.getString(cursor.getColumnIndex("category_id"))
                    myCategory.categoryName =
                        cursor.getString(cursor.getColumnIndex("category_name"))
                    categories.add(myCategory)
                } while (cursor.moveToNext())
            }

            h.database?.setTransactionSuccessful()
            // Only the six listed types with a non-empty result go through filterCategories;
            // archive and playlist lists are returned as read.
            when (categoryType) {
                "movie_category", "series", "live",
                "live_category", "movie", "series_category" -> {
                    if (categories.isNotEmpty()) {
                        val filteredList =
                            AppUtils.filterCategories(categories, categoryType, false)
                        categories = filteredList
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
            h.database?.endTransaction()
            h.database?.close()
        }

        return categories
    }

    /**
     * Runs without a transaction. Returns at most the ten newest rows: by last_modified for
     * "series", and from the movie table by added for any other type, so "live" also reads movies.
     */
    suspend fun getLatestStreams(
        streamType: String
    ): ArrayList<StreamDataModel> {

        val h = DatabaseHelper2.getInstance()
        var streams = ArrayList<StreamDataModel>()
        var query = ""
        var cursor: Cursor? = null

        try {
            h.database = h.readableDatabase
            query = if (streamType == "series") {
                "SELECT * FROM table_series_stream ORDER BY last_modified DESC LIMIT 10"
            } else {
                "SELECT * FROM table_movies_stream ORDER BY added DESC LIMIT 10"
            }
            cursor = h.database?.rawQuery(query, null)

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    streams.add(h.buildStream(cursor, streamType))
                } while (cursor.moveToNext())
            }

            if (h.convertResults) {
                // Only "movie" results are filtered, and streamType is passed where queryStreams
                // passes search text.
                if (streams.isNotEmpty() && streamType == "movie") {
                    h.context?.let {
                        streams = AppUtils.filterStreams(it, streams, streamType) ?: streams
                    }
                }
            } else {
                streams.clear()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
            h.database?.close()
        }
        return streams
    }

    /**
     * Uses DatabaseHelper rather than DatabaseHelper2. Rows are ordered by id, highest first;
     * "all" returns every user's rows, while any other type is limited to the stored user id and
     * that stream_type.
     */
    suspend fun getRecentWatches(fromType: String): ArrayList<StreamDataModel> {

        val h = DatabaseHelper.getInstance()
        var streams = ArrayList<StreamDataModel>()
        h.database = h.readableDatabase
        var query: String
        var cursor: Cursor? = null

        var args: Array<String>? = null

        // The transaction starts before the try, so endTransaction in finally always has one to
        // end.
        h.database?.beginTransaction()
        query = if (fromType == "all") {
            "SELECT * FROM table_recent_watches ORDER BY id DESC"
        } else {
            val userId =
                PrefsHolder.prefs?.getString("userId", "-1") ?: "-1"
            args = arrayOf(userId, fromType)
            "SELECT * FROM table_recent_watches WHERE userid=? AND stream_type=? ORDER BY id DESC"
        }

        try {
            cursor = h.database?.rawQuery(query, args)
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    streams.add(h.buildStream(cursor, fromType))
                } while (cursor.moveToNext())
            }
            h.database?.setTransactionSuccessful()

            // Unlike the other stream queries, this filter runs whenever a context exists,
            // whatever the convertResults flag.
            h.context?.let {
                streams = AppUtils.filterStreams(it, streams, fromType) ?: streams
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
            h.database?.endTransaction()
            // This helper's own closeDatabase is used here instead of calling close on the field.
            h.closeDatabase()
        }

        return streams
    }

    /**
     * Builds the count SQL with StreamQueries.buildCountQuery. DatabaseUtils.longForQuery returns
     * the first column of the first row, which is narrowed to Int. A failing query yields 0.
     */
    suspend fun countStreams(categoryId: String?, fromType: String, searchText: String): Int {
        val h = DatabaseHelper2.getInstance()
        h.database = h.readableDatabase
        var count = 0
        try {
            val query = StreamQueries.buildCountQuery(categoryId, fromType, searchText)
            count = DatabaseUtils.longForQuery(h.database, query, null).toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return count
    }


    /**
     * Delegates to DatabaseHelper2.hasStreams with the same arguments and does no database
     * handling of its own.
     */
    fun fetchFromDatabase(
        categoryId: String?,
        streamType: String,
        searchText: String
    ): Boolean {
        val stream = DatabaseHelper2.getInstance()
        return stream.hasStreams(categoryId, streamType, searchText)
    }

}
