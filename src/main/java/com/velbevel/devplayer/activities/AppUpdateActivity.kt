/*
 * Checks for a newer app version and shows the result. onCreate sets up the buttons, posts an
 * UpdateStatusRunnable for the unchecked state against version "1.3", and calls checkForUpdate.
 * checkForUpdate shows the progress bar and runs UpdateApiClient.instance on an IO thread with
 * RxJava, delivering the result on the main thread to a VersionObserver that receives this
 * activity as its UpdateCallback. onUpdateChecked posts the new status and hides the progress bar,
 * and onDestroy clears the subscriptions held in updateDisposables.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import app.callbacks.UpdateCallback
import app.core.AppUtils
import app.core.ButtonFocusListener
import app.core.ThemeHelper
import app.core.UpdateApiClient
import app.core.VersionObserver
import app.listeners.AppUpdateClickListener
import app.listeners.BaseActivity
import app.listeners.UpdateStatusRunnable
import com.velbevel.super4k.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class AppUpdateActivity : BaseActivity(), UpdateCallback {

    @JvmField var updateChecked: Boolean = false

    /**
     * Collects the update subscriptions so that onDestroy can dispose them and no result reaches a
     * destroyed activity.
     */
    private val updateDisposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_app_update)

        findViewById<TextView>(R.id.tv_title)?.text = getString(R.string.check_update)

        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(AppUpdateClickListener(this,DEFAULT_CODE))

        findViewById<Button>(R.id.btn_negative)?.text = getString(R.string.back)
        findViewById<Button>(R.id.btn_positive)?.text = getString(R.string.check_update)

        findViewById<Button>(R.id.btn_positive)?.setOnClickListener(AppUpdateClickListener(this,1))
        // A view keeps only one click listener, so the back icon ends up with code 2 rather than
        // DEFAULT_CODE.
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(AppUpdateClickListener(this,2))
        findViewById<Button>(R.id.btn_negative)?.setOnClickListener(AppUpdateClickListener(this,3))

        findViewById<Button>(R.id.btn_positive)?.onFocusChangeListener = ButtonFocusListener(findViewById<Button>(R.id.btn_positive),this)
        findViewById<Button>(R.id.btn_negative)?.onFocusChangeListener = ButtonFocusListener(findViewById<Button>(R.id.btn_negative),this)
        // onCreate already runs on the main thread, so runOnUiThread executes this runnable at
        // once, before the check starts.
        runOnUiThread(UpdateStatusRunnable(this, false, "1.3"))
        checkForUpdate()
    }

    override fun onUpdateChecked(result: Boolean, version: String) {
        runOnUiThread(UpdateStatusRunnable(this, result, version))
        findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
    }

    fun checkForUpdate() {
        findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
        // Each call starts a new request and adds another disposable. Because of observeOn, the
        // VersionObserver runs on the main thread and can touch views.
        Observable.fromCallable(UpdateApiClient.instance).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe { updateDisposables.add(it) }.subscribe(VersionObserver("1.3", this))
    }

    override fun onDestroy() {
        // clear disposes the subscriptions but leaves the container usable, and it runs before the
        // activity's own teardown in super.
        updateDisposables.clear()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The time and date are refreshed on every resume rather than only once at creation.
        findViewById<TextView>(R.id.tv_time)?.text = AppUtils.currentTime()
        findViewById<TextView>(R.id.tv_date)?.text = AppUtils.currentDate()
        hideLayouts(findViewById<RelativeLayout>(R.id.rl_ads), findViewById<RelativeLayout>(R.id.rl_ads2))
    }

    companion object {
        const val DEFAULT_CODE = 0
    }
}
