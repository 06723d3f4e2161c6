/*
 * Downloads the EPG document at the URL from buildEpgUrl and parses it with SAX through
 * EpgXmlHandler. It then inserts the collected programmes into the epg table within one
 * transaction. success is posted once parsing ends, whatever its outcome, and loading and the
 * epg_api_status preference are set after the write step even if it threw.
 */
package app.velbetor

import android.content.ContentValues
import android.util.Log
import app.core.buildEpgUrl
import app.epg.EpgXmlHandler
import app.data.QueryParts
import app.query.EpgDbHelper
import app.query.PrefsHolder
import java.net.URL
import javax.xml.parsers.SAXParserFactory
import org.xml.sax.InputSource

suspend fun ImportViewModel.handleEpg() {
    var epgData: List<QueryParts>? = null
    val handler = EpgXmlHandler()
    try {
        handler.url = buildEpgUrl()
        // A null or empty URL skips the download, and epgData still takes whatever
        // handler.programmes holds.
        if (!handler.url.isNullOrEmpty()) {
            val spf = SAXParserFactory.newInstance()
            val sp = spf.newSAXParser()
            val xr = sp.xmlReader
            // Do not resolve external entities of the downloaded document
            runCatching { xr.setFeature("http://xml.org/sax/features/external-general-entities", false) }
            runCatching { xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false) }
            xr.contentHandler = handler
            URL(handler.url).openStream().use { `in` ->
                xr.parse(InputSource(`in`))
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        Log.e(handler.tag, "Exception: " + e.message)
    }finally {
        // Running in finally, this keeps any programmes the handler collected before a parse
        // error, so those are still written.
        epgData = handler.programmes
    }



    //epg write code

    success.postValue(true)


    val dbHelper = EpgDbHelper.getInstance()
    try {
        // Open the database
        if (dbHelper.database == null) {
            // A writable database is opened only when the helper holds none; closeDatabase in the
            // later finally releases it.
            dbHelper.database = dbHelper.writableDatabase

        }

        //open database for change
        dbHelper.database?.beginTransaction()
        // One ContentValues is reused for every row, which works because all five keys are
        // overwritten for each programme, so nothing carries over from the previous row.
        val values = ContentValues()

        epgData?.forEach { programme ->
            if (programme != null) {
                values.put("title", programme.title)
                values.put("start", programme.startTime)
                values.put("stop", programme.stopTime)
                values.put("description", programme.description)
                // A null or empty channelId falls back to the title, so each row still gets a
                // channel_id value.
                values.put("channel_id",
                    if (programme.channelId.isNullOrEmpty()) programme.title else programme.channelId
                )

                // Insert the new row, returning the primary key value of the new row
                dbHelper.database?.insert("epg", null, values) ?: return@forEach
            }
        }

        //close database after change
        dbHelper.database?.setTransactionSuccessful()
    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        // Ending the transaction without setTransactionSuccessful rolls it back, so an exception
        // on any insert discards every row from this import.
        dbHelper.database?.endTransaction()
        dbHelper.closeDatabase()
    }

    // apply stores the flag asynchronously; a null editor stores nothing.
    PrefsHolder.editor?.putBoolean("epg_api_status", true)
    PrefsHolder.editor?.apply()
    loading.postValue(true)
}
