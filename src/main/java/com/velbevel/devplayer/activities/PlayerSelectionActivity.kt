/*
 * Lets the user choose a player for each of four content types (live, movie, series, catch-up)
 * through spinners that share one list of player names. onCreate wires the toolbar once. onResume
 * rebuilds the list from the external players stored in BackupDatabaseHelper, so players added
 * elsewhere appear when the screen returns. It then preselects each spinner from the name
 * PrefsHolder holds for that type and hands later choices to one listener class per type.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import app.core.ThemeHelper
import app.listeners.BaseActivity
import app.listeners.CatchupPlayerSelectionListener
import app.listeners.LivePlayerSelectionListener
import app.listeners.MoviePlayerSelectionListener
import app.listeners.PlayerSelectionClickListener
import app.listeners.SeriesPlayerSelectionListener
import app.query.BackupDatabaseHelper
import app.query.PrefsHolder
import com.velbevel.devplayer.models.ExternalPlayerModelClass
import com.velbevel.super4k.R

class PlayerSelectionActivity : BaseActivity() {
    var playerModels = arrayListOf<ExternalPlayerModelClass>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_player_selection)
        findViewById<TextView>(R.id.tv_title)?.text = getString(R.string.player_selection)

        findViewById<LinearLayout>(R.id.ll_add)?.visibility = (View.VISIBLE)
        
        // The integer passed to each PlayerSelectionClickListener is what tells back, the add row
        // and the add icon apart inside the shared listener class.
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(PlayerSelectionClickListener(this, 0))
        findViewById<LinearLayout>(R.id.ll_add)?.setOnClickListener(PlayerSelectionClickListener(this, 1))
        findViewById<ImageView>(R.id.iv_add)?.setOnClickListener(PlayerSelectionClickListener(this, 2))
        // If prefs is null or the key is missing, the comparison is against the "xtream code api"
        // default or null, so the catch-up row stays visible; it is hidden only for an M3U login.
        if (PrefsHolder.prefs?.getString("login_type", "xtream code api") == "xtream code m3u") {
            findViewById<LinearLayout>(R.id.ll_catchup)?.visibility = (View.GONE)
        }

        hideLayouts(
            findViewById(R.id.rl_ads),
            findViewById(R.id.rl_ads2)
        )
    }

    override fun onResume() {
        super.onResume()
        playerModels = BackupDatabaseHelper(this).getExternalPlayers()
        if (playerModels.isEmpty()) {
            playerModels = arrayListOf()
        }
        val epmc = ExternalPlayerModelClass().apply { name = "Default Player" }
        val epmc1 = ExternalPlayerModelClass().apply { name = "Native Player" }
        // Both built-in entries are inserted at index 0, so "Native Player" ends up first and
        // "Default Player" second; for a stored list of [VLC] the result is [Native Player,
        // Default Player, VLC], and the fallback index 0 means Native Player.
        playerModels.add(0, epmc)
        playerModels.add(0, epmc1)
        val list = ArrayList<String>()
        for (playerModel in playerModels) {
            list.add(playerModel.name)
        }
        // One adapter backs all four spinners, so every type offers exactly the same names in the
        // same order.
        val dataAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, list)
        dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1)
        findViewById<Spinner>(R.id.spinner_live).setAdapter(dataAdapter)
        findViewById<Spinner>(R.id.spinner_movie).setAdapter(dataAdapter)
        findViewById<Spinner>(R.id.spinner_series).setAdapter(dataAdapter)
        findViewById<Spinner>(R.id.spinner_catchUp).setAdapter(dataAdapter)
        
        // Last matching entry wins; the first entry is used when nothing matches
        val livePlayerIndex = list.indexOfLast { it == PrefsHolder.getLivePlayer() }.coerceAtLeast(0)
        val moviePlayerIndex = list.indexOfLast { it == PrefsHolder.playerName() }.coerceAtLeast(0)
        val seriesPlayerIndex = list.indexOfLast { it == PrefsHolder.getSeriesPlayer() }.coerceAtLeast(0)
        val catchupPlayerIndex = list.indexOfLast { it == PrefsHolder.getCatchupPlayer() }.coerceAtLeast(0)
        try {
            findViewById<Spinner>(R.id.spinner_live).setSelection(livePlayerIndex)
            findViewById<Spinner>(R.id.spinner_movie).setSelection(moviePlayerIndex)
            findViewById<Spinner>(R.id.spinner_series).setSelection(seriesPlayerIndex)
            findViewById<Spinner>(R.id.spinner_catchUp).setSelection(catchupPlayerIndex)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        
        // The listeners are set again on each resume, replacing the previous instances, after the
        // stored choices have been selected.
        findViewById<Spinner>(R.id.spinner_live)?.setOnItemSelectedListener(LivePlayerSelectionListener(this))
        findViewById<Spinner>(R.id.spinner_movie)?.setOnItemSelectedListener(MoviePlayerSelectionListener(this))
        findViewById<Spinner>(R.id.spinner_series)?.setOnItemSelectedListener(SeriesPlayerSelectionListener(this))
        findViewById<Spinner>(R.id.spinner_catchUp)?.setOnItemSelectedListener(CatchupPlayerSelectionListener(this))

    }
}
