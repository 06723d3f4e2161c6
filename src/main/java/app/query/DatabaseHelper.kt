package app.query

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import com.velbevel.devplayer.activities.AppActivity
import com.velbevel.devplayer.models.EpisodeSeasonModel
import com.velbevel.devplayer.models.StreamDataModel

/**
 * The user's recent watches in the catalogue database: streams with their playback position
 * (table_recent_watches, keyed by stream id) and series episodes (table_series_recent_watch,
 * keyed by episode id), each row under the "userId" preference.
 */
class DatabaseHelper(context: Context?) : DatabaseHelper2(context) {

    companion object {
        private var instance: DatabaseHelper? = null

        /** The helper kept for the application context, so its callers share one connection. */
        @JvmStatic
        fun getInstance(): DatabaseHelper = AppActivity.getAppContext().let { app ->
            instance?.takeIf { it.context === app } ?: DatabaseHelper(app).also { instance = it }
        }

        private const val RECENT = "table_recent_watches"
        private const val EPISODES = "table_series_recent_watch"
    }

    private fun count(table: String, where: String, args: Array<String>): Boolean = read(false) { db ->
        DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM $table WHERE $where", args) > 0
    }

    private fun position(table: String, where: String, args: Array<String>): Long = read(0L) { db ->
        db.rawQuery("SELECT last_position FROM $table WHERE $where LIMIT 1", args).use { c ->
            if (c.moveToFirst()) c.getString(0)?.toLongOrNull() ?: 0L else 0L
        }
    }

    private fun update(table: String, values: ContentValues, where: String, args: Array<String>) {
        write(Unit) { db -> db.update(table, values, where, args) }
    }

    /** Whether the user's recent watches hold this stream of this type. */
    fun isStreamSaved(streamId: String?, type: String?): Boolean =
        count(RECENT, "stream_id=? AND stream_type=? AND userid=?", arrayOf(streamId.toString(), type.toString(), userId()))

    /** Adds the stream to the recent watches, with its position, episode and season. */
    fun saveStreamRecord(model: StreamDataModel, type: String) {
        val values = streamValues(model, type, userId()).apply {
            put("last_position", model.lastPosition)
            put("episode_id", model.episodeId?.toString())
            put("season_number", model.seasonNumber?.toString())
        }
        write(Unit) { db -> db.insert(RECENT, null, values) }
    }

    fun saveStreamPosition(streamId: String?, position: Long) {
        update(RECENT, ContentValues().apply { put("last_position", position.toString()) },
            "stream_id=? AND userid=?", arrayOf(streamId.toString(), userId()))
    }

    /** The stored position in ms, 0 when none. */
    fun getStreamPosition(streamId: String?): Long =
        position(RECENT, "stream_id=? AND userid=?", arrayOf(streamId.toString(), userId()))

    /** Records on the series' recent-watch row the episode and season watched last. */
    fun saveEpisodeProgress(episodeId: Int, seasonNumber: Int, streamId: String?) {
        update(RECENT, ContentValues().apply {
            put("episode_id", episodeId.toString())
            put("season_number", seasonNumber.toString())
        }, "stream_id=? AND userid=?", arrayOf(streamId.toString(), userId()))
    }

    fun isEpisodeSaved(episodeId: Int?): Boolean =
        count(EPISODES, "episode_id=? AND userid=?", arrayOf(episodeId.toString(), userId()))

    fun saveEpisodeRecord(episode: EpisodeSeasonModel) {
        val values = ContentValues().apply {
            put("userid", userId())
            put("episode_id", episode.id?.toString())
            put("name", episode.title ?: episode.name)
            put("stream_type", "series")
            put("container_extension", episode.containerExtension)
            put("season_number", episode.seasonNumber?.toString())
            put("added", episode.added)
            put("category_id", episode.categoryId)
            put("movie_image", episode.movieImage)
            put("plot", episode.plot)
            put("releaseDate", episode.releaseDate)
            put("rating", episode.rating)
            put("duration", episode.duration)
            put("last_position", (episode.playbackPosition ?: 0L).toString())
        }
        write(Unit) { db -> db.insert(EPISODES, null, values) }
    }

    fun saveEpisodePosition(episodeId: Int?, position: Long) {
        update(EPISODES, ContentValues().apply { put("last_position", position.toString()) },
            "episode_id=? AND userid=?", arrayOf(episodeId.toString(), userId()))
    }

    fun getEpisodePosition(episodeId: Int?): Long =
        position(EPISODES, "episode_id=? AND userid=?", arrayOf(episodeId.toString(), userId()))

    /** The user's recent watches of one stream type, newest first. */
    fun getStreamsForType(type: String): ArrayList<StreamDataModel> =
        queryList("SELECT * FROM $RECENT WHERE userid=? AND stream_type=? ORDER BY id DESC", arrayOf(userId(), type), type)

    /** Removes a stream from the recent watches; series sections go by series id. */
    fun delete(id: String?, type: String) {
        val column = if (type == "series" || type == "recent_watch_series") "series_id" else "stream_id"
        write(Unit) { db -> db.delete(RECENT, "$column=? AND userid=?", arrayOf(id.toString(), userId())) }
    }

    /** Deletes the user's favourites of one stream type. */
    fun deleteFavourites(type: String) {
        write(Unit) { db -> db.delete("table_favorite", "stream_type=? AND userid=?", arrayOf(type, userId())) }
    }

    /** Empties the recent watches of every user. */
    fun resetData() {
        write(Unit) { db ->
            db.delete(RECENT, null, null)
            db.delete(EPISODES, null, null)
        }
    }
}
