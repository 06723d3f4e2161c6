/*
 * Builds a list of guide entries for a stream from the local epg table. Rows for the stream's
 * channel are read into QueryParts, and the row whose time span covers now is found. That row and
 * the rows after it are converted to EpgListing. Times are parsed by AppUtils.parseEpgTime and
 * compared against the clock shifted by AppUtils.getTimeOffset().
 */
package app.core

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.data.QueryParts
import app.query.EpgDbHelper
import com.velbevel.devplayer.models.EpgListing
import com.velbevel.devplayer.models.StreamDataModel
import org.joda.time.LocalDateTime

object EpgHelper {

    fun getEpgListings(item: StreamDataModel?, count: Int): ArrayList<EpgListing> {
        val epgList = ArrayList<EpgListing>()
        item ?: return epgList

        // The EPG channel id is preferred; a null or empty one falls back to the stream id.
        val channelId = (if (!item.epgChannelId.isNullOrEmpty()) item.epgChannelId else item.streamId).orEmpty()
        val epgListings = ArrayList<QueryParts>()
        val epgDatabase = EpgDbHelper.getInstance()
        var cursor: Cursor? = null
        try {
            val readableDatabase: SQLiteDatabase? = epgDatabase.readableDatabase
            epgDatabase.database = readableDatabase
            // No ORDER BY is given, so the rows after the current one come in the order the
            // database returns them.
            cursor = readableDatabase?.rawQuery("SELECT * FROM epg WHERE channel_id=?", arrayOf(channelId))
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val epg = QueryParts()
                    epg.title = cursor.getString(cursor.getColumnIndex("title"))
                    epg.startTime = cursor.getString(cursor.getColumnIndex("start"))
                    epg.stopTime = cursor.getString(cursor.getColumnIndex("stop"))
                    epg.description = cursor.getString(cursor.getColumnIndex("description"))
                    epg.channelId = cursor.getString(cursor.getColumnIndex("channel_id"))
                    epgListings.add(epg)
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
            // A read error is printed and the rows gathered before it are still used; the cursor
            // is closed either way.
            e.printStackTrace()
        } finally {
            cursor?.close()
        }

        if (epgListings.isNotEmpty()) {
            for ((index, epg) in epgListings.withIndex()) {
                val nextIndex = index + 1
                val start = AppUtils.parseEpgTime(epg.startTime.orEmpty())
                val stop = AppUtils.parseEpgTime(epg.stopTime.orEmpty())

                val ts = LocalDateTime.now().toDateTime().millis + AppUtils.getTimeOffset()
                // Check if currentTime lies between start and stop
                if (start <= ts && stop >= ts) {
                    epg.startTimestamp = start
                    epg.stopTimestamp = stop
                    epgList.add(epg.toEpgListing())
                    // With rows A 10:00–11:00, B and C, a time of 10:30 and count 2, A is added,
                    // then B makes the size 2 and [A, B] is returned. A count of 1 or less returns
                    // [A] alone.
                    if (count <= 1) return epgList
                    for (i in nextIndex until epgListings.size) {
                        epgListings[i].startTimestamp = AppUtils.parseEpgTime(epgListings[i].startTime.orEmpty())
                        epgListings[i].stopTimestamp = AppUtils.parseEpgTime(epgListings[i].stopTime.orEmpty())
                        epgList.add(epgListings[i].toEpgListing())
                        if (epgList.size >= count) return epgList
                    }
                }
            }
        }

        return epgList
    }

    /**
     * Marks the result as an external EPG entry and copies both the raw time strings and the
     * parsed timestamps.
     */
    fun QueryParts.toEpgListing(): EpgListing = EpgListing().apply {
        start = startTime
        end = stopTime
        externalStartTimeStamp = startTimestamp
        externalStopTimeStamp = stopTimestamp
        isExternalEpg = true
        title = this@toEpgListing.title
        description = this@toEpgListing.description
    }
}
