/*
 * Shows a loading screen while a RecordingManager callable runs on an IO thread, then passes its
 * result to M3uLoadSubscriber on the main thread. onCreate sets up the status views and clears the
 * presenter's data before it starts that work. Item selections that arrive through
 * ItemActionListener are forwarded to a TaskRunnable on the UI thread.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.callbacks.ItemActionListener
import com.velbevel.super4k.R
import app.core.ThemeHelper
import app.listeners.BaseActivity
import app.listeners.M3uLoadSubscriber
import app.listeners.RecordingManager
import app.listeners.TaskRunnable
import io.reactivex.android.schedulers.AndroidSchedulers
import app.query.DatabaseHelper2
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class ImportM3uActivity : BaseActivity(), ItemActionListener {

    val presenter = DatabaseHelper2(this)

    companion object {
        const val DEFAULT_STATE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window flags are set before the content view is attached, and FLAG_LAYOUT_NO_LIMITS lets
        // the layout extend beyond the screen's decor bounds.
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_import)

        this.intent.action
        val llStatus = findViewById<LinearLayout?>(R.id.llStatus)
        // Each view is looked up as nullable, so a layout without llStatus or ll_EPG is skipped
        // instead of throwing.
        if (llStatus != null) llStatus.visibility = View.VISIBLE
        val ll_EPG = findViewById<LinearLayout?>(R.id.ll_EPG)
        if (ll_EPG != null) ll_EPG.visibility = View.GONE
        // clearData runs before the background load is subscribed below, so it always comes before
        // that work.
        presenter.clearData()

        val tvLoading = findViewById<TextView?>(R.id.tvLoading)
        if (tvLoading != null) {
            tvLoading.text = getString(R.string.downloading_file)
        }

        hideLayouts(findViewById<RelativeLayout?>(R.id.rl_ads))
        val recordingManager = RecordingManager(this)

        // Start the process
        val rxObservable = Observable.fromCallable(recordingManager)
        // The observable is configured to do its work on Schedulers.io() and to call
        // M3uLoadSubscriber on the main thread. Nothing starts until subscribe.
        rxObservable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(M3uLoadSubscriber(this))

    }

    /**
     * onItemSelected can be called from any thread. runOnUiThread makes sure TaskRunnable runs on the UI
     * thread.
     */
    override fun onItemSelected(type: String) {
        this.runOnUiThread(
            TaskRunnable(
                this, type
            )
        )
    }

}
