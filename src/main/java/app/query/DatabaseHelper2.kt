package app.query

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import app.core.AppUtils
import com.velbevel.devplayer.activities.AppActivity
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel

/**
 * The catalogue database: the stream tables of each type (StreamQueries.getTableName), the
 * categories, and the user's favourites, playlists and recent watches. Rows of the user tables
 * carry the "userId" preference. Each method opens the database, keeps it in database while it
 * works and closes it when done.
 */
open class DatabaseHelper2(context: Context?) : SqliteStore(context, "streamdatabase.db") {
    @JvmField
    var context: Context? = context

    /** When false, StreamDao hands out empty stream lists instead of filtered ones. */
    @JvmField
    var convertResults: Boolean = true

    companion object {
        private var instance: DatabaseHelper2? = null

        /** The helper kept for the application context, so its callers share one connection. */
        @JvmStatic
        fun getInstance(): DatabaseHelper2 = AppActivity.getAppContext().let { app ->
            instance?.takeIf { it.context === app } ?: DatabaseHelper2(app).also { instance = it }
        }

        private val streamTables = listOf("table_live_stream", "table_movies_stream", "table_series_stream", "table_favorite", "table_back_drop")
    }

    override fun onCreate(db: SQLiteDatabase) {
        // Tables of the stream SQL, plus the columns the playlist and recent-watch rows add to it
        streamTables.forEach { db.execSQL(StreamQueries.createTableSql(it)) }
        db.execSQL(StreamQueries.createTableSql("table_playlist_stream").dropLast(1) + ",playlist_category_id TEXT)")
        for (table in listOf("table_recent_watches", "table_series_recent_watch")) {
            db.execSQL(StreamQueries.createTableSql(table).dropLast(1) + ",last_position TEXT,episode_id TEXT,season_number TEXT)")
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS table_categories(id INTEGER PRIMARY KEY,category_type TEXT,category_id TEXT,category_name TEXT)")
        db.execSQL("CREATE TABLE IF NOT EXISTS table_playlist_categories(id INTEGER PRIMARY KEY,category_type TEXT,category_id TEXT,category_name TEXT,userid TEXT)")
    }

    /** The rows of query, each read with buildStream. */
    protected fun queryList(query: String, args: Array<String>?, type: String): ArrayList<StreamDataModel> = read(ArrayList()) { db ->
        val list = ArrayList<StreamDataModel>()
        db.rawQuery(query, args).use { c ->
            while (c.moveToNext()) list.add(buildStream(c, type))
        }
        list
    }

    /**
     * Adds the streams to the table of type. Streams without a category go under "-2"
     * (uncategorised); replace first deletes the rows the table holds for this type.
     */
    @JvmOverloads
    fun insertStreams(list: ArrayList<StreamDataModel>?, type: String, replace: Boolean = false): Long {
        if (list.isNullOrEmpty()) return 0L
        val table = StreamQueries.getTableName(type)
        val userId = userId()
        return write(0L) { db ->
            var count = 0L
            db.beginTransaction()
            try {
                if (replace) db.delete(table, null, null)
                for (model in list) {
                    if (db.insert(table, null, streamValues(model, type, userId)) > 0) count++
                }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
            count
        }
    }

    protected fun streamValues(model: StreamDataModel, type: String, userId: String): ContentValues = ContentValues().apply {
        put("num", model.num.toString())
        put("userid", userId)
        put("name", model.name)
        put("stream_type", model.streamType ?: type.takeIf { it == "movie" || it == "series" || it == "live" })
        put("stream_id", model.streamId)
        put("series_id", model.seriesId)
        put("last_modified", model.lastModified)
        put("stream_icon", model.streamIcon)
        put("added", model.added)
        put("category_id", model.categoryId.takeUnless { it.isNullOrEmpty() } ?: "-2")
        put("category_name", model.categoryName)
        put("container_extension", model.containerExtension)
        put("plot", model.plot)
        put("casts", model.cast)
        put("director", model.director)
        put("genre", model.genre)
        put("releaseDate", model.releaseDate)
        put("rating", model.rating)
        put("youtube_trailer", model.youtubeTrailer)
        put("cover", model.cover)
        put("cover_big", model.coverBig)
        put("movie_image", model.movieImage)
        put("backdrop_path", model.backdropPath)
        put("description", model.description)
        put("epg_channel_id", model.epgChannelId)
        put("tv_archive", model.catchup)
        put("duration", model.duration)
        if (type == "playlist") put("playlist_category_id", model.playlistId)
    }

    /**
     * Reads one stream row. Columns the row's table lacks stay null; a row without a stream type
     * takes type when that is movie, series or live.
     */
    fun buildStream(cursor: Cursor, type: String?): StreamDataModel {
        fun text(column: String): String? = cursor.getColumnIndex(column).let { if (it < 0) null else cursor.getString(it) }
        return StreamDataModel().apply {
            num = text("num")?.toIntOrNull() ?: 0
            name = text("name")
            streamType = text("stream_type") ?: type?.takeIf { it == "movie" || it == "series" || it == "live" }
            streamId = text("stream_id")
            seriesId = text("series_id")
            lastModified = text("last_modified")
            streamIcon = text("stream_icon")
            added = text("added")
            categoryId = text("category_id")
            categoryName = text("category_name")
            containerExtension = text("container_extension")
            plot = text("plot")
            cast = text("casts")
            director = text("director")
            genre = text("genre")
            releaseDate = text("releaseDate")
            rating = text("rating")
            youtubeTrailer = text("youtube_trailer")
            cover = text("cover")
            coverBig = text("cover_big")
            movieImage = text("movie_image")
            backdropPath = text("backdrop_path")
            description = text("description")
            epgChannelId = text("epg_channel_id")
            catchup = text("tv_archive")
            duration = text("duration")
            playlistId = text("playlist_category_id")
            lastPosition = text("last_position")
            episodeId = text("episode_id")?.toIntOrNull()
            seasonNumber = text("season_number")?.toIntOrNull()
        }
    }

    /**
     * Adds categories: "playlist_category" to the user's playlists, any other type to the
     * catalogue, each under its own type or else under type. replace first deletes the existing
     * ones of that kind.
     */
    fun insertCategories(list: ArrayList<CategoryModel>?, type: String, replace: Boolean): Long {
        if (list.isNullOrEmpty()) return 0L
        val playlist = type == "playlist_category"
        val userId = userId()
        return write(0L) { db ->
            var count = 0L
            db.beginTransaction()
            try {
                if (replace) {
                    if (playlist) db.delete("table_playlist_categories", "userid=?", arrayOf(userId))
                    else db.delete("table_categories", "category_type=?", arrayOf(type))
                }
                for (model in list) {
                    val values = ContentValues()
                    values.put("category_id", model.categoryId)
                    values.put("category_name", model.categoryName)
                    values.put("category_type", model.categoryType ?: type)
                    if (playlist) values.put("userid", userId)
                    if (db.insert(if (playlist) "table_playlist_categories" else "table_categories", null, values) > 0) count++
                }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
            count
        }
    }

    /**
     * The categories of type, or for "playlist_category" the user's playlists (of fromType when
     * that is movie, series or live). hideLocked leaves out the parental-locked ones.
     */
    fun getCategories(type: String, fromType: String?, hideLocked: Boolean): ArrayList<CategoryModel> {
        val query: String
        val args: Array<String>
        if (type == "playlist_category") {
            if (fromType == "movie" || fromType == "series" || fromType == "live") {
                query = "SELECT * FROM table_playlist_categories WHERE userid=? AND category_type=?"
                args = arrayOf(userId(), fromType)
            } else {
                query = "SELECT * FROM table_playlist_categories WHERE userid=?"
                args = arrayOf(userId())
            }
        } else {
            query = "SELECT * FROM table_categories WHERE category_type=?"
            args = arrayOf(type)
        }
        val categories = read(ArrayList<CategoryModel>()) { db ->
            val list = ArrayList<CategoryModel>()
            db.rawQuery(query, args).use { c ->
                while (c.moveToNext()) {
                    list.add(CategoryModel().apply {
                        categoryId = c.getString(c.getColumnIndexOrThrow("category_id"))
                        categoryName = c.getString(c.getColumnIndexOrThrow("category_name"))
                        categoryType = c.getString(c.getColumnIndexOrThrow("category_type"))
                        if (type == "playlist_category") userId = c.getString(c.getColumnIndexOrThrow("userid"))
                    })
                }
            }
            list
        }
        return AppUtils.filterCategories(categories, type, hideLocked)
    }

    /** The streams of a category (special ids as in StreamQueries), in the type's sort order. */
    fun loadStreams(categoryId: String?, type: String, streamType: String?): ArrayList<StreamDataModel> =
        queryList(StreamQueries.buildSortedQuery(categoryId, type, streamType), null, type)

    /** Every stream of type. */
    fun loadStreams(type: String): ArrayList<StreamDataModel> = loadStreams("-1", type, type)

    /** At most limit streams of a category. */
    fun loadStreams(categoryId: String?, type: String, limit: Int, streamType: String): ArrayList<StreamDataModel> =
        queryList(StreamQueries.buildLimitedQuery(categoryId, type, limit, streamType), null, type)

    fun hasStreams(categoryId: String?, type: String, streamType: String): Boolean = read(false) { db ->
        DatabaseUtils.longForQuery(db, StreamQueries.buildCountQuery(categoryId, type, streamType), null) > 0
    }

    /** The live channel with this number. */
    fun getStreamByNumber(number: String): StreamDataModel? =
        queryList("SELECT * FROM table_live_stream WHERE num=? LIMIT 1", arrayOf(number), "live").firstOrNull()

    /** Whether the user's list of type (favourite, playlist) holds the stream; series go by series id. */
    fun exists(model: StreamDataModel?, type: String): Boolean {
        model ?: return false
        val series = model.streamType == "series"
        val id = (if (series) model.seriesId else model.streamId).toString()
        val query = "SELECT COUNT(*) FROM ${StreamQueries.getTableName(type)} WHERE ${if (series) "series_id" else "stream_id"}=? AND userid=?"
        return read(false) { db -> DatabaseUtils.longForQuery(db, query, arrayOf(id, userId())) > 0 }
    }

    /** Deletes one of the user's playlists with the streams in it. */
    fun deleteCategory(categoryId: String?) {
        val args = arrayOf(categoryId.toString(), userId())
        write(Unit) { db ->
            db.delete("table_playlist_categories", "category_id=? AND userid=?", args)
            db.delete("table_playlist_stream", "playlist_category_id=? AND userid=?", args)
        }
    }

    /** Empties favourites and playlists of every user, before a backup is restored. */
    fun resetTables() {
        write(Unit) { db ->
            listOf("table_favorite", "table_playlist_stream", "table_playlist_categories").forEach { db.delete(it, null, null) }
        }
    }

    /** Empties the catalogue: streams of every type, backdrops and categories. */
    fun clearData() {
        write(Unit) { db ->
            listOf("table_live_stream", "table_movies_stream", "table_series_stream", "table_back_drop", "table_categories").forEach { db.delete(it, null, null) }
        }
    }
}
