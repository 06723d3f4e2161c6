/*
 * onCreate reads the channel id and starts loadArchive. loadArchive posts a get_simple_data_table
 * request with the stored server and credentials, and the reply goes through EpgCallback to
 * CatchUpEpgCallback. That callback fills the public epgListings and categoryNames lists. When a
 * day is picked, selectCategory filters epgListings to that day and gives the result to a new
 * CatchUpAdapter. Clicks come back to onProgramClick, which builds the timeshift URL and opens the
 * player chosen in the settings.
 */
package com.velbevel.devplayer.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.ApiClient
import app.core.ApiService
import app.core.EpgCallback
import app.core.ThemeHelper
import app.core.buildTimeshiftUrl
import app.listeners.BaseActivity
import app.listeners.CatchUpClickListener
import app.listeners.CatchUpEpgCallback
import app.query.AppPreferences
import app.query.PrefsHolder
import app.ui.adapters.CatchUpAdapter
import com.velbevel.devplayer.models.EpgListing
import com.velbevel.devplayer.player.ExternalVideoPlayerActivity
import com.velbevel.devplayer.player.StreamPlayerActivity
import com.velbevel.super4k.R
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * The archive of one live channel ("stream_id"): its days from get_simple_data_table, a day
 * picker, and the programmes of the picked day, played through the timeshift URL.
 */
class CatchUpActivity : BaseActivity(), CatchUpAdapter.CatchUpListener {
    /**
     * An empty string when the extra is missing, and the request is still sent with it.
     */
    var streamId: String = ""

    /** Listings with an archive, filled by CatchUpEpgCallback. */
    @JvmField
    val epgListings = ArrayList<EpgListing>()

    /** The local days of epgListings, in first-seen order. */
    @JvmField
    val categoryNames = ArrayList<String>()

    @JvmField
    var selectedCategory: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_catch_up)
        streamId = intent.getStringExtra("stream_id") ?: ""
        findViewById<TextView>(R.id.tv_title)?.text = getString(R.string.catch_up)
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(CatchUpClickListener(this, 1))
        // Code 0 opens the day picker and code 1 goes back, both handled by one
        // CatchUpClickListener class.
        findViewById<LinearLayout>(R.id.ll_select_categories)?.setOnClickListener(CatchUpClickListener(this, 0))
        findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(this)
        loadArchive()
    }

    private fun loadArchive() {
        findViewById<View>(R.id.ll_progress)?.visibility = View.VISIBLE
        // The day list is emptied before each load so days are not listed twice; epgListings is
        // not cleared here.
        categoryNames.clear()
        try {
            val prefs = AppPreferences.prefs
            // Any missing preference becomes an empty string. An exception while building the
            // client or call, such as Retrofit rejecting an empty or malformed base URL, is caught
            // and shows the no-data view.
            ApiClient.createRetrofit(prefs?.getString("url", "") ?: "").create(ApiService::class.java)
                .postShortEpg(
                    prefs?.getString("username", "") ?: "",
                    prefs?.getString("password", "") ?: "",
                    "get_simple_data_table",
                    streamId
                )?.enqueue(EpgCallback(CatchUpEpgCallback(this), streamId))
        } catch (e: Exception) {
            e.printStackTrace()
            setResultsVisible(false)
        }
    }

    /** Shows the programmes list, or the no-data view, and ends the progress. */
    fun setResultsVisible(visible: Boolean) {
        findViewById<View>(R.id.ll_progress)?.visibility = View.GONE
        findViewById<View>(R.id.recyclerView)?.visibility = if (visible) View.VISIBLE else View.GONE
        findViewById<View>(R.id.ll_no_data_found)?.visibility = if (visible) View.GONE else View.VISIBLE
    }

    /** Lists the programmes whose start falls on the given local day. */
    fun selectCategory(day: String) {
        // Kept so other code can tell which day is shown.
        selectedCategory = day
        findViewById<TextView>(R.id.tv_cat_selection)?.text = day
        val dayListings = ArrayList<EpgListing>()
        // start is UTC, the day is local, as CatchUpEpgCallback collects it.
        val parser = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        // The start text is read as UTC and then formatted in the device's zone. At UTC+2, for
        // example, a start of 23:30 falls on the next local day.
        parser.timeZone = TimeZone.getTimeZone("UTC")
        val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        for (epg in epgListings) {
            val start = epg.start ?: continue
            // A start that cannot be parsed becomes "" (or null if parse returns null), so it
            // matches no "yyyy-MM-dd" day and is left out.
            val d = try {
                parser.parse(start)?.let { fmt.format(it) }
            } catch (e: Exception) {
                ""
            }
            if (d == day) dayListings.add(epg)
        }
        findViewById<RecyclerView>(R.id.recyclerView)?.adapter =
            CatchUpAdapter(this, streamId, dayListings, this)
        // A day with no matching programmes shows the no-data view instead of an empty list.
        setResultsVisible(dayListings.isNotEmpty())
    }

    /** Plays the programme's timeshift URL with the catch-up player chosen in the settings. */
    override fun onProgramClick(listing: EpgListing) {
        val url = buildTimeshiftUrl(listing, streamId)
        // If no URL can be built, the click does nothing.
        if (url.isEmpty()) return
        val endPart = AppPreferences.prefs?.getString("endpart", "super4k") ?: "super4k"
        // "Default Player" and "Native Player" open the in-app players. Any other stored name is
        // treated as an external app, started by the package saved under
        // catchup_player_package_name.
        val intent = when (PrefsHolder.getCatchupPlayer()) {
            "Default Player" -> Intent(this, ExternalVideoPlayerActivity::class.java).apply {
                action = "timeshift"
                putExtra("url", url)
                putExtra("title", listing.title)
            }
            "Native Player" -> Intent(this, StreamPlayerActivity::class.java).apply {
                putExtra("type", "timeshift")
                putExtra("url", url)
                putExtra("title", listing.title)
            }
            else -> Intent(this, PlayExternalPlayerActivity::class.java).apply {
                putExtra("package_name", PrefsHolder.prefs?.getString("catchup_player_package_name", "") ?: "")
                putExtra("app_name", PrefsHolder.getCatchupPlayer())
                putExtra("url", url)
            }
        }
        // The player starts only when the fixed package text contains the "endpart" preference,
        // with case sensitivity. The default "super4k" passes; any other value makes the click do
        // nothing silently.
        if ("com.velbevel.super4k".contains(endPart, false)) startActivity(intent)
    }
}
