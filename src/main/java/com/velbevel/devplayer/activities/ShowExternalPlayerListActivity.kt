/*
 * Shows a screen where the user picks an app to add as an external player. onCreate applies the
 * theme before inflating the layout. It then runs RecordingManager as a callable on an IO thread
 * and hands the result to ExternalPlayerListObserver on the main thread. updateViewState hides the
 * progress view and chooses between the list and the no-data layout. Picking an app from the
 * adapter opens a confirmation dialog whose action is AddExternalPlayerTask.
 */
package com.velbevel.devplayer.activities

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.core.DialogHelper
import app.core.ThemeHelper
import app.listeners.AddExternalPlayerTask
import app.listeners.BaseActivity
import app.listeners.ClickHandler
import app.listeners.ExternalPlayerListObserver
import app.listeners.RecordingManager
import app.query.BackupDatabaseHelper
import app.ui.adapters.InstalledAppAdapter
import com.velbevel.super4k.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ShowExternalPlayerListActivity : BaseActivity(),
    InstalledAppAdapter.AppClickListener {
    var installedApps: List<ApplicationInfo>? = null
    var filteredApps: ArrayList<ApplicationInfo>? = null
    var context: Context? = null
    var playerAdapter: BackupDatabaseHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The theme is applied before setContentView so the inflated views pick it up.
        ThemeHelper.applyTheme(this)

        setContentView(R.layout.activity_show_external_player)
        findViewCached<TextView>(R.id.tv_title)?.text = getString(R.string.external_player)
        context = this
        // Loads the list off the main thread and delivers it on the main thread
        Observable.fromCallable(RecordingManager(this))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ExternalPlayerListObserver(this))
        // Back clicks go to ClickHandler, which receives this activity.
        findViewCached<ImageView?>(R.id.ivBack)?.setOnClickListener(ClickHandler(this))
    }

    override fun onResume() {
        super.onResume()

        // Both ad containers are hidden on every resume, not only at creation.
        hideLayouts(findViewCached(R.id.rl_ads), findViewCached(R.id.rl_ads2))
    }

    /**
     * Both arguments are forced non-null with !!, so a null package or app name throws before the
     * dialog opens; the dialog title is left empty.
     */
    override fun onAppSelected(packageName: String?, appName: String?) {
        DialogHelper.showConfirmationDialog(
            this,
            "",
            getString(R.string.are_you_sure_you_want_add_player),
            AddExternalPlayerTask(this, appName!!, packageName!!)
        )
    }

    companion object {
        @JvmStatic
        fun updateViewState(activity: ShowExternalPlayerListActivity, backupDbEmpty: Boolean) {
            activity.findViewCached<View?>(R.id.include_progress_bar)?.visibility = View.GONE

            // A true flag shows the recycler view and hides the no-data layout, and false does the
            // opposite; either way the progress bar has already been hidden.
            if (backupDbEmpty) {
                activity.findViewCached<View?>(R.id.includeNoDataLayout)?.visibility = View.GONE
                activity.findViewCached<ViewGroup?>(R.id.recyclerView)?.visibility = View.VISIBLE
            } else {
                activity.findViewCached<View?>(R.id.includeNoDataLayout)?.visibility = View.VISIBLE
                activity.findViewCached<ViewGroup?>(R.id.recyclerView)?.visibility = View.GONE
            }
        }

        const val defaultIndex: Int = 0
    }
}
