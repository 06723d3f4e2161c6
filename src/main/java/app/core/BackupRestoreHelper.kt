/*
 * Turns the chosen tables and settings into one JSON text, and writes such sections back.
 * buildBackupJson runs dumpTable on each chosen table; the restore methods each open a writable
 * handle, pass the rows to insertRows and close the handle when done. Restores only insert rows
 * and put settings, and delete nothing already stored.
 */
package app.core

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.query.BackupDatabaseHelper
import app.query.DatabaseHelper2
import app.query.MultiUserDatabase
import app.query.ParentalPasswordDb
import app.query.PrefsHolder
import org.json.JSONArray
import org.json.JSONObject

/**
 * The backup file's JSON: each section is a table as an array of rows (column to value), the
 * settings are the PrefsHolder entries. "multi_users" is always written; a restore inserts the
 * rows back into the same tables.
 */
object BackupRestoreHelper {

    /**
     * Each row becomes an object of column name to text. The "id" column and null cells are left
     * out, so a restore inserts rows without their old ids and without those columns. Values are
     * read with getString, so a stored 42 comes back as "42".
     */
    private fun dumpTable(db: SQLiteDatabase, table: String): JSONArray {
        val rows = JSONArray()
        db.rawQuery("SELECT * FROM $table", null).use { c ->
            while (c.moveToNext()) {
                val row = JSONObject()
                for (i in 0 until c.columnCount) {
                    if (c.getColumnName(i) != "id" && !c.isNull(i)) row.put(c.getColumnName(i), c.getString(i))
                }
                rows.put(row)
            }
        }
        return rows
    }

    private fun insertRows(db: SQLiteDatabase, table: String, rows: JSONArray): Boolean {
        // Starts true, so an empty array counts as fully restored. A failed insert (insert returns
        // -1) clears the flag, but the remaining rows are still tried.
        var all = true
        for (i in 0 until rows.length()) {
            val row = rows.getJSONObject(i)
            val values = ContentValues()
            for (key in row.keys()) values.put(key, row.getString(key))
            if (db.insert(table, null, values) == -1L) all = false
        }
        return all
    }

    private fun streamDb(context: Context) = DatabaseHelper2(context).writableDatabase

    @JvmStatic
    fun buildBackupJson(
        context: Context, favourites: Boolean, playlists: Boolean, recentWatches: Boolean,
        parentalControl: Boolean, externalPlayers: Boolean, settings: Boolean
    ): String {
        val json = JSONObject()
        // Each false flag leaves its section's key out of the JSON entirely.
        json.put("multi_users", MultiUserDatabase(context).readableDatabase.use { dumpTable(it, "multi_users") })
        val streams = DatabaseHelper2(context).readableDatabase
        if (favourites) json.put("table_favorite", dumpTable(streams, "table_favorite"))
        if (playlists) {
            json.put("table_playlist_stream", dumpTable(streams, "table_playlist_stream"))
            json.put("table_playlist_categories", dumpTable(streams, "table_playlist_categories"))
        }
        if (recentWatches) {
            json.put("table_recent_watches", dumpTable(streams, "table_recent_watches"))
            json.put("table_series_recent_watch", dumpTable(streams, "table_series_recent_watch"))
        }
        // One stream-database handle serves the three optional sections and is closed only here,
        // before the other databases are opened.
        streams.close()
        if (externalPlayers) json.put("table_external_player", BackupDatabaseHelper(context).readableDatabase.use { dumpTable(it, "table_external_player") })
        if (parentalControl) json.put("table_parental_control", ParentalPasswordDb(context).readableDatabase.use { dumpTable(it, "table_parental_control") })
        // When PrefsHolder.prefs is null, settings is written as an empty object.
        if (settings) json.put("settings", JSONObject(PrefsHolder.prefs?.all ?: emptyMap<String, Any?>()))
        return json.toString()
    }

    /** True when every profile row went back in. */
    @JvmStatic
    fun restoreMultiUsers(context: Context, rows: JSONArray): Boolean =
        MultiUserDatabase(context).writableDatabase.use { insertRows(it, "multi_users", rows) }

    /** Stream rows of a list type: "favourite", "playlist" or "recent_watch_movie". */
    @JvmStatic
    fun restoreStreams(context: Context, rows: JSONArray, type: String) {
        // Any type other than "favourite" or "playlist" goes to table_recent_watches. Whether all
        // rows went in is not reported.
        val table = when (type) {
            "favourite" -> "table_favorite"
            "playlist" -> "table_playlist_stream"
            else -> "table_recent_watches"
        }
        streamDb(context).use { insertRows(it, table, rows) }
    }

    /** table_playlist_categories (stream database) or table_parental_control (parental database). */
    @JvmStatic
    fun restoreTable(context: Context, rows: JSONArray, table: String) {
        // Only that exact name goes to the parental database; any other table name is inserted
        // into the stream database.
        val db = if (table == "table_parental_control") ParentalPasswordDb(context).writableDatabase else streamDb(context)
        db.use { insertRows(it, table, rows) }
    }

    @JvmStatic
    fun restoreSeriesRecentWatch(context: Context, rows: JSONArray) {
        streamDb(context).use { insertRows(it, "table_series_recent_watch", rows) }
    }

    @JvmStatic
    fun restoreExternalPlayers(context: Context, rows: JSONArray) {
        BackupDatabaseHelper(context).writableDatabase.use { insertRows(it, "table_external_player", rows) }
    }

    @JvmStatic
    fun restoreSettings(settings: JSONObject) {
        // Without an editor, no settings are restored. Parsed JSON numbers arrive as Int, Long or
        // Double, and a Double is stored as a float, so 1.5 returns as 1.5f. Keys that are not in
        // the backup keep their values, and all puts are applied together.
        val editor = PrefsHolder.editor ?: return
        for (key in settings.keys()) {
            when (val value = settings.get(key)) {
                is Boolean -> editor.putBoolean(key, value)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is Double -> editor.putFloat(key, value.toFloat())
                else -> editor.putString(key, value.toString())
            }
        }
        editor.apply()
    }
}
