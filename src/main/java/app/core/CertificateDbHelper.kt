/*
 * Keeps VPN certificate entries in one SQLite table. saveCertificate inserts a row built from a
 * VpnModel, and deleteCertificate removes a row by its id. Each opens the writable database into
 * db and closes the helper afterwards.
 */
package app.core

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.velbevel.devplayer.vpn.models.VpnModel

/** The saved VPN certificates, table vpntable. */
class CertificateDbHelper(context: Context) : SQLiteOpenHelper(context, "vpn_certificates.db", null, 1) {
    /**
     * Holds the handle opened by the last save or delete; close() on the helper closes it.
     */
    var db: SQLiteDatabase? = null

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE vpntable (id INTEGER PRIMARY KEY AUTOINCREMENT, filename TEXT, filepath TEXT, " +
                    "username TEXT, name TEXT, profilename TEXT, certificate_type TEXT)"
        )
    }

    /**
     * At version 1 there is no upgrade step.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /** The password goes in column "name", where the certificate list reads it back. */
    fun saveCertificate(model: VpnModel) {
        db = writableDatabase
        val values = ContentValues()
        values.put("filename", model.fileName)
        values.put("filepath", model.filePath)
        values.put("username", model.username)
        values.put("name", model.password)
        values.put("profilename", model.profileName)
        values.put("certificate_type", model.certificateType)
        // The insert's result is not checked, so a failed save goes unreported.
        db?.insert("vpntable", null, values)
        close()
    }

    fun deleteCertificate(id: Int) {
        db = writableDatabase
        // An id with no matching row deletes nothing.
        db?.delete("vpntable", "id = ?", arrayOf(id.toString()))
        close()
    }
}
