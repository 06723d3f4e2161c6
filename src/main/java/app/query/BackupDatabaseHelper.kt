/*
 * Stores the user's external player apps as name and package rows in their own database file.
 * Reads and deletes go through the read and write helpers it inherits.
 */
package app.query

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.velbevel.devplayer.models.ExternalPlayerModelClass

/**
 * The external player apps the user added (table_external_player: appname, packagename).
 */
class BackupDatabaseHelper(context: Context?) : SqliteStore(context, "externalplayer.db") {
    @JvmField
    val tableName = "table_external_player"

    override fun onCreate(db: SQLiteDatabase) {
        // IF NOT EXISTS lets this run safely on a database that already has the table.
        db.execSQL("CREATE TABLE IF NOT EXISTS $tableName(id INTEGER PRIMARY KEY,appname TEXT,packagename TEXT)")
    }

    fun getExternalPlayers(): ArrayList<ExternalPlayerModelClass> = read(ArrayList()) { db ->
        val list = ArrayList<ExternalPlayerModelClass>()
        db.rawQuery("SELECT appname, packagename FROM $tableName", null).use { c ->
            while (c.moveToNext()) {
                list.add(ExternalPlayerModelClass().apply {
                    // Null columns become "", so every returned model has non-null name and
                    // package.
                    name = c.getString(0) ?: ""
                    packageName = c.getString(1) ?: ""
                })
            }
        }
        list
    }

    /**
     * Returns the number of rows deleted, and removes every row with that app name, duplicates
     * included.
     */
    fun removePlayer(appName: String): Int = write(0) { db ->
        db.delete(tableName, "appname=?", arrayOf(appName))
    }

    fun deleteByPackageName(packageName: String): Int = write(0) { db ->
        db.delete(tableName, "packagename=?", arrayOf(packageName))
    }
}
