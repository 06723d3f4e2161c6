/*
 * Lists the external player apps the user has saved, after dropping any whose package is no longer
 * installed. onResume calls loadPlayers, which reads the list from BackupDatabaseHelper and
 * removes, by name, each entry whose package PackageManager cannot find. It then reads the list
 * again and either binds an ExternalPlayerAdapter to the RecyclerView or shows the add-player
 * panel through setListVisible. Clicks on the back icon and the add controls go to
 * ExternalPlayerClickListener with codes 0 to 3, and openPlayerList starts
 * ShowExternalPlayerListActivity.
 */
package com.velbevel.devplayer.activities

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.ThemeHelper
import app.listeners.BaseActivity
import app.listeners.ExternalPlayerClickListener
import app.listeners.LayoutUtils
import app.query.BackupDatabaseHelper
import app.ui.adapters.ExternalPlayerAdapter
import com.velbevel.devplayer.models.ExternalPlayerModelClass
import com.velbevel.super4k.R

class AddedExternalPlayerActivity : BaseActivity() {

    /**
     * Holds the list last read from the store; each load replaces it rather than updating it in
     * place.
     */
    var players = ArrayList<ExternalPlayerModelClass>()
    /**
     * Created anew on each loadPlayers call, and null until the first onResume.
     */
    var playerStore: BackupDatabaseHelper? = null

    fun openPlayerList() {
        startActivity(
            Intent(
                this@AddedExternalPlayerActivity,
                ShowExternalPlayerListActivity::class.java
            )
        )
    }


    /**
     * Always hides the progress indicator, then shows exactly one of the list and the add-player
     * panel.
     */
    fun setListVisible(isListShow: Boolean) {
        findViewById<View>(R.id.include_progress_bar)?.visibility =
            View.GONE

        if (isListShow) {
            findViewById<LinearLayout>(R.id.ll_add_player)?.visibility =
                View.GONE
            findViewById<RecyclerView>(R.id.recyclerView)?.visibility =
                View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_add_player)?.visibility =
                View.VISIBLE
            findViewById<RecyclerView>(R.id.recyclerView)?.visibility =
                View.GONE
        }
    }

    fun loadPlayers() {
        playerStore = BackupDatabaseHelper(this@AddedExternalPlayerActivity)
        players = playerStore!!.getExternalPlayers()
        if (players.isNotEmpty()) {
            for (i in players.indices) {
                val playerName = players[i].name
                val packageName = players[i].packageName
                val pm = packageManager
                var app_installed = false
                try {
                    // getPackageInfo throws NameNotFoundException when the package is absent,
                    // which leaves app_installed false.
                    pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
                    app_installed = true
                } catch (e: PackageManager.NameNotFoundException) {
                    // player app is no longer installed
                }
                if (!app_installed) {
                    // The entry is deleted by its name, although presence was checked by its
                    // package name.
                    playerStore?.removePlayer(playerName)
                }
            }
        }

        players = ArrayList()
        // The list looped over above is an earlier snapshot, so removals do not shift its indices.
        // This re-read gives the adapter only the players still in the store.
        players = playerStore!!.getExternalPlayers()

        if (players.isNotEmpty()) {
            setListVisible(true)
            findViewById<RecyclerView>(R.id.recyclerView)?.adapter =
                ExternalPlayerAdapter(this@AddedExternalPlayerActivity, players, this)
        } else {
            setListVisible(false)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_select_external_player)
        // ll_add starts visible and ll_add_player hidden; loadPlayers settles the final state in
        // onResume.
        findViewById<LinearLayout>(R.id.ll_add)?.visibility =
            View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_add_player)?.visibility =
            View.GONE

        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(ExternalPlayerClickListener(this,DEFAULT_CODE))

        findViewById<TextView>(R.id.tv_title)?.text = getString(R.string.external_player)

        findViewById<LinearLayout>(R.id.ll_add)?.setOnClickListener(ExternalPlayerClickListener(this,1))
        findViewById<LinearLayout>(R.id.ll_add_player)?.setOnClickListener(ExternalPlayerClickListener(this,2))
        findViewById<ImageView>(R.id.iv_add)?.setOnClickListener(ExternalPlayerClickListener(this,3))

        // The layout manager is set once here, while the adapter is attached again on each resume.
        findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            LayoutUtils.setLinearLayoutManager(
                1,
                false,
                this
            )
        }
    }


    override fun onResume() {
        super.onResume()
        // Reloading on every resume picks up players added in ShowExternalPlayerListActivity and
        // apps uninstalled in the meantime.
        loadPlayers()
        hideLayouts(findViewById<RelativeLayout>(R.id.rl_ads), findViewById<RelativeLayout>(R.id.rl_ads2))
    }

    companion object {
        private const val DEFAULT_CODE = 0
    }
}
