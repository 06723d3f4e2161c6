/*
 * Clears the stored EPG data and then imports a fresh guide while showing a status screen. The
 * delete runs on the main dispatcher. The import is created lazily on the IO dispatcher and
 * started only from the delete job's completion handler, so the two never run at the same time.
 * The loading and success LiveData each feed an ImportEpgObserver, with codes 0 and 1.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.core.IoCoroutine
import app.core.MainCoroutine
import app.core.ThemeHelper
import app.database.StreamDao
import app.listeners.BaseActivity
import app.listeners.ImportEpgObserver
import app.velbetor.deleteEpgData
import app.velbetor.handleEpg
import app.velbetor.ImportViewModel
import app.factory.ViewModelFactory
import com.velbevel.super4k.R
import kotlinx.android.synthetic.main.activity_import.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ImportEPGActivity : BaseActivity() {
    lateinit var viewModel: ImportViewModel

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is set, so this call comes first.
        requestWindowFeature(1)
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_import)
        tvImportingStreams?.text = resources.getString(R.string.downloading_tv_guide)

        // The view model comes from this activity's viewModelStore and is built with a
        // StreamDao-backed factory, so it survives configuration changes.
        viewModel = ViewModelProvider(viewModelStore, ViewModelFactory(StreamDao()))[ImportViewModel::class.java]
        val deleteJob = CoroutineScope(Dispatchers.Main).launch(block = MainCoroutine { viewModel.repository.deleteEpgData() })
        rl_ads?.visibility = View.GONE

        tvEPGStatus?.text = getString(R.string.updating)
        tvImportingStreams?.text = getString(R.string.now_update) + " " + getString(R.string.epg) + ". \n" + getString(R.string.please_wait)
        ll_status_bar?.visibility = View.GONE
        ll_EPG?.visibility = View.VISIBLE

        viewModel.loading.observe(this, ImportEpgObserver(this,0))
        viewModel.success.observe(this, ImportEpgObserver(this,1))
        // CoroutineStart.LAZY keeps the import from running until start() is called.
        val importJob = CoroutineScope(Dispatchers.IO).launch(start = CoroutineStart.LAZY, block = IoCoroutine { viewModel.handleEpg() })
        // invokeOnCompletion also fires when the delete fails or is cancelled, so the import
        // starts either way.
        deleteJob.invokeOnCompletion { importJob.start() }
    }

    companion object {
        val defaultIndex: Int = 0
    }
}
