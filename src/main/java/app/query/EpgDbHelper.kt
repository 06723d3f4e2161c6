package app.query

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.velbevel.devplayer.activities.AppActivity

/**
 * The imported XMLTV guide ("epgdatabase.db", table epg). instance is cleared when the file is
 * deleted, so the next getInstance opens a new one.
 */
class EpgDbHelper(context: Context?) : SqliteStore(context, "epgdatabase.db") {
    @JvmField
    var context: Context? = context

    companion object {
        @JvmField
        var instance: EpgDbHelper? = null

        @JvmStatic
        fun getInstance(): EpgDbHelper =
            instance ?: EpgDbHelper(AppActivity.getAppContext()).also { instance = it }
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS epg(id INTEGER PRIMARY KEY,title TEXT,start TEXT,stop TEXT,description TEXT,channel_id TEXT)")
    }
}
