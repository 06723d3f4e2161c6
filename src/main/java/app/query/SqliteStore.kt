package app.query

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * What the app's database helpers share: the open database kept in database while a method works
 * on it, and onCreate's IF NOT EXISTS tables added again on an upgrade.
 */
abstract class SqliteStore(context: Context?, name: String) : SQLiteOpenHelper(context, name, null, 1) {
    @JvmField
    var database: SQLiteDatabase? = null

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        onCreate(db)
    }

    /** The current user, whose rows the user tables hold under userid. */
    protected fun userId(): String = PrefsHolder.prefs?.getString("userId", "-1") ?: "-1"

    fun closeDatabase() {
        database?.close()
    }

    /** Runs block on the writable database and closes it; a failure is logged and gives fallback. */
    protected fun <T> write(fallback: T, block: (SQLiteDatabase) -> T): T = withDatabase(writableDatabase, fallback, block)

    protected fun <T> read(fallback: T, block: (SQLiteDatabase) -> T): T = withDatabase(readableDatabase, fallback, block)

    private fun <T> withDatabase(db: SQLiteDatabase, fallback: T, block: (SQLiteDatabase) -> T): T {
        database = db
        return try {
            block(db)
        } catch (e: Exception) {
            e.printStackTrace()
            fallback
        } finally {
            closeDatabase()
        }
    }
}
