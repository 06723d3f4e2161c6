package app.velbetor

import android.database.sqlite.SQLiteDatabase
import app.database.StreamDao
import app.query.EpgDbHelper

suspend fun StreamDao.deleteEpgData() {
    val dbHelper = EpgDbHelper.getInstance()
    try {
        // With no context this yields false. The singleton is cleared whether or not deletion
        // succeeds.
        var isDBDeleted = dbHelper.context?.deleteDatabase("epgdatabase.db") ?: false
        EpgDbHelper.instance = null
        //if database is open and delete is not working then it will be only delete table from database
        if (!isDBDeleted) {
            // Fallback keeps the file: the epg table is dropped and rebuilt through onCreate.
            dbHelper.database?.execSQL("DROP TABLE IF EXISTS epg")
            if(dbHelper.database != null) {
                val db: SQLiteDatabase = dbHelper.writableDatabase
                dbHelper.onCreate(db)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
