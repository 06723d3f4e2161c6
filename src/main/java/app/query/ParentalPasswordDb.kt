package app.query

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import com.velbevel.devplayer.activities.AppActivity
import com.velbevel.devplayer.models.CategoryModel

/**
 * Parental control: the locked categories (table_parental_control) and the password
 * (table_parental_controls_password), both per "userId" preference.
 */
class ParentalPasswordDb(context: Context?) : SqliteStore(context, "parentalcontrol.db") {
    companion object {
        /** A helper on the application context. */
        @JvmStatic
        fun getInstance(): ParentalPasswordDb = ParentalPasswordDb(AppActivity.getAppContext())
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS table_parental_control(id INTEGER PRIMARY KEY,category_id TEXT,userid TEXT,category_type TEXT)")
        db.execSQL("CREATE TABLE IF NOT EXISTS table_parental_controls_password(id INTEGER PRIMARY KEY,password TEXT,userid TEXT)")
    }

    /** The user's password, or default when none is set. */
    fun getPassword(default: String): String = read(default) { db ->
        db.rawQuery("SELECT password FROM table_parental_controls_password WHERE userid=? ORDER BY id DESC LIMIT 1", arrayOf(userId())).use { c ->
            if (c.moveToFirst()) c.getString(0) ?: default else default
        }
    }

    /** Stores model.password for the user; replace first drops the user's earlier password. */
    fun savePassword(model: CategoryModel, replace: Boolean): Long = write(-1L) { db ->
        if (replace) db.delete("table_parental_controls_password", "userid=?", arrayOf(userId()))
        val values = ContentValues()
        values.put("password", model.password)
        values.put("userid", userId())
        db.insert("table_parental_controls_password", null, values)
    }

    /** Locks the category for the user; replace first drops an existing lock row of it. */
    fun saveCategory(model: CategoryModel, replace: Boolean): Long = write(-1L) { db ->
        if (replace) db.delete("table_parental_control", "category_id=? AND userid=?", arrayOf(model.categoryId.toString(), userId()))
        val values = ContentValues()
        values.put("category_id", model.categoryId)
        values.put("userid", userId())
        values.put("category_type", model.categoryType)
        db.insert("table_parental_control", null, values)
    }

    /** Whether the user locked the category of this type (of any type when anyType). */
    fun isParentalLocked(categoryId: String?, type: String?, anyType: Boolean): Boolean = read(false) { db ->
        if (anyType) {
            DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM table_parental_control WHERE category_id=? AND userid=?",
                arrayOf(categoryId.toString(), userId())) > 0
        } else {
            DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM table_parental_control WHERE category_id=? AND userid=? AND category_type=?",
                arrayOf(categoryId.toString(), userId(), type.toString())) > 0
        }
    }

    fun readCategory(cursor: Cursor): CategoryModel = CategoryModel().apply {
        categoryId = cursor.getString(cursor.getColumnIndexOrThrow("category_id"))
        userId = cursor.getString(cursor.getColumnIndexOrThrow("userid"))
        categoryType = cursor.getString(cursor.getColumnIndexOrThrow("category_type"))
        locked = true
    }

    /** Removes every lock and password, before a backup is restored. */
    fun clearPasswords() {
        write(Unit) { db ->
            db.delete("table_parental_control", null, null)
            db.delete("table_parental_controls_password", null, null)
        }
    }
}
