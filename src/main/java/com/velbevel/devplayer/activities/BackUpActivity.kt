/*
 * The screen sets its title and buttons for the mode, then waits for a click. A document is picked
 * through one of two launchers, whose results go to FilePickResultListener with code 0 for a new
 * backup document or code 1 for a restore. runBackupOrRestore then runs ActivityTask on an IO
 * thread and handles the Boolean result on the main thread. The include flags and filePath are
 * public fields that hold the user's choices. The listeners and ActivityTask are each given the
 * activity itself.
 */
package com.velbevel.devplayer.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import app.core.ButtonFocusListener
import app.core.ThemeHelper
import app.listeners.ActivityTask
import app.listeners.BackUpClickListener
import app.listeners.BaseActivity
import app.listeners.FilePickResultListener
import app.listeners.ToastUtils
import com.velbevel.super4k.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Backup and restore (action "restore" for a restore): the checked sections are written to a
 * ".dev" file, or read back from the picked one, by ActivityTask off the main thread. A restore
 * that succeeds returns RESULT_OK, so the profile list reloads.
 */
class BackUpActivity : BaseActivity() {
    /**
     * Set again in onCreate from the intent action before any click can read it.
     */
    @JvmField var isBackup = true
    @JvmField var filePath = ""
    @JvmField var includeFavourites = true
    @JvmField var includePlaylists = true
    @JvmField var includeRecentWatches = true
    @JvmField var includeExternalPlayers = true
    @JvmField var includeParentalControl = true
    @JvmField var includeSettings = true

    /**
     * These are registered in field initializers, so they exist before the activity is started, as
     * registerForActivityResult requires.
     */
    @JvmField
    val restoreDocumentLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), FilePickResultListener(this, 1))
    val createDocumentLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), FilePickResultListener(this, 0))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_back_up)
        // A missing intent or action counts as backup, so only the exact action "restore" switches
        // the mode.
        isBackup = intent?.action != "restore"
        findViewById<TextView>(R.id.tv_title)?.text = getString(if (isBackup) R.string.backup else R.string.restore)
        findViewById<Button>(R.id.btn_positive)?.text = getString(if (isBackup) R.string.backup else R.string.restore)
        findViewById<Button>(R.id.btn_negative)?.text = getString(R.string.back)

        // One BackUpClickListener class serves all four controls, and the second argument tells
        // them apart: 0 positive, 1 back arrow, 2 negative, 3 browse.
        findViewById<Button>(R.id.btn_positive)?.setOnClickListener(BackUpClickListener(this, 0))
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(BackUpClickListener(this, 1))
        findViewById<Button>(R.id.btn_negative)?.setOnClickListener(BackUpClickListener(this, 2))
        findViewById<Button>(R.id.btn_browse)?.setOnClickListener(BackUpClickListener(this, 3))
        // Each of the three buttons gets its own focus listener tied to that same button.
        for (id in intArrayOf(R.id.btn_positive, R.id.btn_negative, R.id.btn_browse)) {
            findViewById<Button>(id)?.onFocusChangeListener = ButtonFocusListener(findViewById(id), this)
        }
    }

    /** Lets the user name the backup document; FilePickResultListener 0 then writes it. */
    fun launchCreateDocument() {
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "application/octet-stream"
        intent.putExtra(Intent.EXTRA_TITLE, "backup.dev")
        createDocumentLauncher.launch(intent)
    }

    /**
     * fromCallable runs ActivityTask on the IO scheduler, and the result is observed on the main
     * thread so toasts and setResult are called there. In backup mode the result is ignored. In
     * restore mode anything but true, including null, counts as failure. Errors are only printed.
     */
    fun runBackupOrRestore(uri: Uri?) {
        Observable.fromCallable(ActivityTask(this, uri))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (!isBackup) {
                    if (result == true) {
                        ToastUtils.showToast(getString(R.string.restore_completed), 3000, 1)
                        // The result is set but the activity stays open, so RESULT_OK reaches the
                        // caller once the user leaves.
                        setResult(RESULT_OK)
                    } else {
                        ToastUtils.showToast(getString(R.string.unable_to_restore), 3000, 3)
                    }
                }
            }, { it.printStackTrace() })
    }

    override fun onResume() {
        super.onResume()
        // Both ad containers are hidden on every resume, not only the first.
        hideLayouts(findViewById(R.id.rl_ads), findViewById(R.id.rl_ads2))
    }

    companion object {
        const val INITIAL_STATE = 0
    }
}
