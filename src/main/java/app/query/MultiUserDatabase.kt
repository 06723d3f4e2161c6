/*
 * Keeps the saved accounts in the multi_users table of multiuser.db. Every query goes through
 * SqliteStore's read or write, which opens the database, closes it afterwards and turns an
 * exception into the given fallback value. getUserId matches an account on three fields, and
 * userExists and addUser are built on that table. allUsers turns each row into a model through
 * cursorToModel.
 */
package app.query

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.velbevel.devplayer.activities.AppActivity
import com.velbevel.devplayer.models.MultiUserDBModel

/**
 * The saved accounts (table multi_users). userid is the row's key and becomes the "userId"
 * preference that the user tables are filtered by.
 */
class MultiUserDatabase(context: Context?) : SqliteStore(context, "multiuser.db") {
    /**
     * Each call builds a new helper rather than returning a shared one.
     */
    companion object {
        /** A helper on the application context. */
        @JvmStatic
        fun getInstance(): MultiUserDatabase = MultiUserDatabase(AppActivity.getAppContext())
    }

    /**
     * SqliteStore runs this again on an upgrade, and IF NOT EXISTS keeps that second run from
     * failing on the existing table.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS multi_users(userid INTEGER PRIMARY KEY,username TEXT,password TEXT,url TEXT,name TEXT)")
    }

    /** The userid of the account with these credentials on this server, "" when none. */
    fun getUserId(model: MultiUserDBModel): String = read("") { db ->
        db.rawQuery("SELECT userid FROM multi_users WHERE username=? AND password=? AND url=? LIMIT 1", arrayOf(model.p1, model.p2, model.p3)).use { c ->
            if (c.moveToFirst()) c.getString(0) else ""
        }
    }

    /**
     * A failed read also gives "" from getUserId, so an error reads as no such user.
     */
    fun userExists(model: MultiUserDBModel): Boolean = getUserId(model).isNotEmpty()

    /**
     * Returns the new row id, or -1 when the insert or the block fails. userid is left out, so
     * SQLite assigns the key. Nothing checks for an existing match, so adding the same credentials
     * twice makes two rows, and getUserId's LIMIT 1 returns only one of them.
     */
    fun addUser(model: MultiUserDBModel): Long = write(-1L) { db ->
        val values = ContentValues()
        values.put("username", model.p1)
        values.put("password", model.p2)
        values.put("url", model.p3)
        values.put("name", model.name)
        db.insert("multi_users", null, values)
    }

    /**
     * Queries again on every access and gives an empty list on failure.
     */
    val allUsers: ArrayList<MultiUserDBModel>
        get() = read(ArrayList()) { db ->
            val list = ArrayList<MultiUserDBModel>()
            db.rawQuery("SELECT * FROM multi_users", null).use { c ->
                while (c.moveToNext()) list.add(cursorToModel(c))
            }
            list
        }

    /**
     * userid is read as the text of the integer key. A null text column becomes "".
     */
    fun cursorToModel(cursor: Cursor): MultiUserDBModel = MultiUserDBModel().apply {
        userid = cursor.getString(cursor.getColumnIndexOrThrow("userid"))
        p1 = cursor.getString(cursor.getColumnIndexOrThrow("username")) ?: ""
        p2 = cursor.getString(cursor.getColumnIndexOrThrow("password")) ?: ""
        p3 = cursor.getString(cursor.getColumnIndexOrThrow("url")) ?: ""
        name = cursor.getString(cursor.getColumnIndexOrThrow("name")) ?: ""
    }

    /**
     * Deletes every row but keeps the table.
     */
    fun clearTables() {
        write(Unit) { db -> db.delete("multi_users", null, null) }
    }
}
