/*
 * Guards the parental settings behind a password dialog. The tabbed pages are built only after the
 * dialog confirms, and cancelling leaves through onBackPressed. The tabs are movies, series,
 * optionally live TV, and a page to change the password.
 */
package com.velbevel.devplayer.activities

import android.os.Bundle
import app.callbacks.ClearCallback
import app.core.DialogHelper
import app.core.ThemeHelper
import app.listeners.BaseActivity
import app.listeners.ClickHandler
import app.query.ParentalPasswordDb
import app.query.PrefsHolder
import app.ui.ParentalCategoryFragment
import app.ui.UpdateParentalPasswordFragment
import app.ui.adapters.TabPagerAdapter
import com.velbevel.super4k.R
import kotlinx.android.synthetic.main.activity_parental_control.*

class ParentalControlActivity : BaseActivity() {

    // When true, back finishes with RESULT_OK instead of using the normal back dispatch, so a
    // caller waiting for a result gets one.
    @JvmField var fromResult = false

    override fun onBackPressed() {
        if (fromResult) {
            setResult(RESULT_OK)
            finish()
        } else {
            onBackPressedDispatcher.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_parental_control)

        tv_title?.text = getString(R.string.parental_control)
        ivBack?.setOnClickListener(ClickHandler(this))

        // The stored password is read with an empty argument and passed to the dialog, which
        // checks the entered value against it.
        val password = ParentalPasswordDb(this).getPassword("")
            // Only the title and back button are set up before this point, so the pager stays
            // empty while the dialog is open.
            DialogHelper.showParentalPasswordDialog(this, password,
                object : ClearCallback {
                    override fun onConfirm() {
                        // Setup the ViewPager with the adapter
                        val adapter = TabPagerAdapter(this@ParentalControlActivity.supportFragmentManager)
                        adapter.addFragment(
                            ParentalCategoryFragment.newInstance("movie"),
                            getString(R.string.movies)
                        )
                        adapter.addFragment(
                            ParentalCategoryFragment.newInstance("series"),
                            getString(R.string.series)
                        )
                        // The live tab is added unless hideLiveTv is true; a null prefs counts as
                        // not hidden. The tab order is movies, series, live, update.
                        if (PrefsHolder.prefs?.getBoolean("hideLiveTv", false) != true) {
                            adapter.addFragment(
                                ParentalCategoryFragment.newInstance("live"),
                                getString(R.string.live)
                            )
                        }
                        adapter.addFragment(
                            UpdateParentalPasswordFragment(),
                            getString(R.string.update)
                        )
                        viewPager?.adapter = adapter
                        tabLayout?.setupWithViewPager(viewPager)
                    }

                    override fun onCancel() {
                        // Cancel goes through the same back handling, so with fromResult set it
                        // also returns RESULT_OK.
                        onBackPressed()
                    }
                })
    }

    override fun onResume() {
        super.onResume()
        hideLayouts(rl_ads, rl_ads2)
    }

    companion object {
        const val requestCode = 0
    }
}
