/*
 * Handles the result of a catch-up EPG request for CatchUpActivity. On success it keeps only the
 * listings flagged as archived and turns each start time into a local calendar date. It gathers
 * the distinct dates into the activity's categoryNames and selects the last date gathered. An
 * error, missing data, no archived listings or no dates all hide the results instead.
 */
package app.listeners

import app.callbacks.CatchUpEpgListener
import com.velbevel.devplayer.activities.CatchUpActivity
import com.velbevel.devplayer.models.SingleEPGModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class CatchUpEpgCallback(
    private val activity: CatchUpActivity
) : CatchUpEpgListener {

    override fun onError() {
        activity.apply {
            setResultsVisible(false)
        }
    }

    override fun onSuccess(data: SingleEPGModel?) {
        activity.apply {
            epgListings.clear()
            val lst = data?.epgListings

            // A null model, a null list or an empty list all fall through to hiding the results.
            if (data != null && lst != null && lst.isNotEmpty()) {
                for (epg in lst) {
                    // Only entries whose hasArchive equals 1 are kept; null entries fail this
                    // check and are skipped.
                    if (epg?.hasArchive == 1) epgListings.add(epg)
                }

                if (epgListings.isNotEmpty()) {
                    for (epg in epgListings) {
                        // A listing without a start time adds no date.
                        val start = epg.start ?: continue
                        val s = try {
                            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                            sdf.timeZone = TimeZone.getTimeZone("UTC")
                            val date = sdf.parse(start)
                            val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                            // The start is read as UTC and formatted in the device's zone, so a
                            // start at 23:30 UTC falls on the next day's date in a zone at UTC+2.
                            fmt.timeZone = TimeZone.getTimeZone(Calendar.getInstance().timeZone.id)
                            date?.let { fmt.format(it) }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ""
                        } ?: ""

                        // Keeps the dates unique while keeping the order in which the listings
                        // arrive.
                        if (!categoryNames.contains(s)) {
                            categoryNames.add(s)
                        }
                    }

                    if (categoryNames.isNotEmpty()) {
                        val nm = categoryNames[categoryNames.lastIndex]
                        selectCategory(nm)
                    } else {
                        setResultsVisible(false)
                    }
                } else {
                    setResultsVisible(false)
                }
            } else {
                setResultsVisible(false)
            }
        }
    }
}
