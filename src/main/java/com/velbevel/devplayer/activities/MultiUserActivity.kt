/*
 * Lists saved login profiles from a local database and lets the user delete, edit or log in with
 * one. loadProfiles reads the profiles and switches between the list and an empty layout through
 * setEmptyState, and deleteProfile calls it again after removing rows. Edit results come back
 * through editProfileLauncher to ActivityCallback. Login takes one of two paths. An "xtream code
 * m3u" profile writes its credentials into the shared preferences and hands its URL to
 * StreamUrlProcessor, while any other type authenticates over the network and reports through
 * XtreamLoginCallback.
 */
package com.velbevel.devplayer.activities

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.callbacks.ClearCallback
import app.callbacks.MultiUserCallback
import app.core.ApiClient
import app.core.AppUtils
import app.core.NetworkChecker
import app.core.LoadingDialog
import app.core.CustomToast
import app.core.DialogHelper
import app.core.LoginResultHandler
import app.core.StreamUrlProcessor
import app.core.ThemeHelper
import app.core.XtreamLoginCallback
import app.listeners.ActivityCallback
import app.listeners.BaseActivity
import app.listeners.MultiUserClickListener
import app.query.AppPreferences
import app.query.DatabaseHelper
import app.query.DatabaseHelper2
import app.query.MultiUserDatabase
import app.query.PrefsHolder
import app.ui.adapters.MultiUserAdapter
import com.velbevel.devplayer.models.MultiUserDBModel
import com.velbevel.super4k.R
import kotlinx.android.synthetic.main.activity_multi_user.*

class MultiUserActivity : BaseActivity(), MultiUserCallback {

    // Replaced with a new adapter on each loadProfiles call that finds at least one profile. When
    // the list is empty the old adapter is left in place, because the list view is then hidden.
    var adapter: MultiUserAdapter? = null
    // Holds the last result of MultiUserDatabase.allUsers, and the adapter is built on this same
    // list.
    var profiles: ArrayList<MultiUserDBModel> = ArrayList<MultiUserDBModel>()

    //Using 'ActivityCallback' in 'registerForActivityResult'
    val editProfileLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        ActivityCallback(this) as ActivityResultCallback<ActivityResult>
    )

    // BackUpActivity started for a restore; a restored profile list is reloaded like an edit.
    @JvmField val restoreLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        ActivityCallback(this) as ActivityResultCallback<ActivityResult>
    )

    // Only the dialog's confirm path deletes anything; cancel is empty, so the profile and its
    // saved data stay as they were.
    override fun deleteProfile(profileId: String?) {
        val confirmTitle = resources.getString(R.string.confirmation)
        val confirmMsg = resources.getString(R.string.profile_delete_confirmation)
        DialogHelper.showConfirmationDialog(
            this, confirmTitle, confirmMsg,
            object : ClearCallback {
                override fun onConfirm() {
                    // Removes the profile row first. A failure here is only logged, and the
                    // cleanup of the second database still runs afterwards.
                    val multiUserDatabase = MultiUserDatabase(this@MultiUserActivity)
                    try {
                        val writableDatabase = multiUserDatabase.writableDatabase
                        // The handle is kept in database so the finally block can close it even
                        // when delete throws.
                        multiUserDatabase.database = writableDatabase
                        writableDatabase?.delete(
                            "multi_users",
                            "userid=?",
                            arrayOf(profileId.toString())
                        )
                    } catch (e: Exception) {
                        Log.e("MultiUserDatabase", "removeProfile()->$e")
                    } finally {
                        multiUserDatabase.database?.close()
                    }
                    // resetData is called on every confirmed delete, whichever profile was
                    // removed.
                    DatabaseHelper(this@MultiUserActivity).resetData()
                    val databaseHelper2 = DatabaseHelper2(this@MultiUserActivity)
                    try {
                        val writableDatabase = databaseHelper2.writableDatabase
                        databaseHelper2.database = writableDatabase
                        // These three deletes match profileId, the id of the profile being
                        // removed.
                        writableDatabase?.delete(
                            "table_favorite",
                            "userid = ?",
                            arrayOf(profileId.toString())
                        )
                        // This delete and the next use databaseHelper2.database, the same handle
                        // stored above, so all three run on one connection before it is closed.
                        databaseHelper2.database?.delete(
                            "table_playlist_categories",
                            "userid = ?",
                            arrayOf(profileId.toString())
                        )
                        databaseHelper2.database?.delete(
                            "table_playlist_stream",
                            "userid = ?",
                            arrayOf(profileId.toString())
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        databaseHelper2.database?.close()
                    }
                    // Reloads only after both databases are closed. If the last profile was
                    // removed, the empty layout is shown instead of the list.
                    loadProfiles()
                }

                override fun onCancel() {}
            })
    }

    fun loadProfiles() {
        profiles = MultiUserDatabase(this).allUsers
        if (profiles.isNotEmpty()) {
            // true means profiles exist, which hides ll_empty and shows the list.
            setEmptyState(true)
            adapter = MultiUserAdapter(this, this, profiles)
            recyclerView?.adapter = adapter
        } else {
            setEmptyState(false)
        }
    }

    fun setEmptyState(hasProfiles: Boolean) {
        if (hasProfiles) {
            ll_empty?.visibility = View.GONE
            recyclerView?.visibility = View.VISIBLE
        } else {
            ll_empty?.visibility = View.VISIBLE
            // With no profiles, focus moves to the add-user control so remote or keyboard users
            // land on it, and pressing up moves to iv_add.
            ll_add_user?.requestFocus()
            ll_add_user?.requestFocusFromTouch()
            ll_add_user?.nextFocusUpId = R.id.iv_add
            recyclerView?.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_multi_user)
        ll_add?.visibility = View.VISIBLE
        ivBack?.visibility = View.INVISIBLE
        ivBack?.isFocusable = false

        tv_title?.text = getString(R.string.profile)
        tvAdd?.text = getString(R.string.add_user)

        // Two grid columns on a TV or tablet, a single vertical list otherwise; for example, a
        // phone gets one profile per row.
        recyclerView?.layoutManager =
            if (AppUtils.isTelevision(this) || AppUtils.isTablet(this)) {
                GridLayoutManager(this, 2)
            } else {
                LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            }

        // All three controls share MultiUserClickListener, told apart by the indexes 0, 1 and 2.
        ll_add_user?.setOnClickListener(MultiUserClickListener(this, 0))
        ll_add?.setOnClickListener(MultiUserClickListener(this, 1))
        ll_restore_backup?.setOnClickListener(MultiUserClickListener(this, 2))
        ll_restore_backup?.visibility = View.VISIBLE
        loadProfiles()
    }

    override fun onResume() {
        super.onResume()
        // Only non-TV devices get the navigation bar recoloured. Any error from the window or the
        // colour lookup is printed and ignored.
        if (!AppUtils.isTelevision(this)) {
            try {
                window?.navigationBarColor = AppUtils.primaryColor(this)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Back does not close this screen directly; it opens the exit dialog instead.
    override fun onBackPressed() {
        DialogHelper.showExitDialog(this)
    }

    companion object {
        const val requestCode = 0
    }

    override fun editProfile(model: MultiUserDBModel) {
        val intent = Intent(this, EditProfileActivity::class.java)
        intent.putExtra("model", model)
        editProfileLauncher.launch(intent)
    }

    override fun loginProfile(model: MultiUserDBModel) {
        // Only an exact match of this string takes the playlist path; every other type goes to the
        // network login below.
        if (model.type == "xtream code m3u") {
            // A playlist profile with an empty p3 does nothing at all.
            if (model.p3.isNotEmpty()) {
                // Clears all earlier AppPreferences values before writing this profile's values.
                // An empty p1 or p2 is stored as "playlist", so a profile with only a URL still
                // gets a username and password.
                AppPreferences.editor?.clear()?.apply()
                val username = if (model.p1.isNotEmpty()) model.p1 else "playlist"
                AppPreferences.editor?.putString("username", username)?.apply()
                val password = if (model.p2.isNotEmpty()) model.p2 else "playlist"
                AppPreferences.editor?.putString("password", password)?.apply()
                AppPreferences.editor?.putString("url", model.p3)?.apply()
                AppPreferences.editor?.putString("name", model.name)?.apply()
                // The three sort keys go back to "0", epg_url is emptied, and userId takes the
                // profile id, or an empty string when it is null.
                PrefsHolder.editor?.putString("LiveSort", "0")?.apply()
                PrefsHolder.editor?.putString("VODSort", "0")?.apply()
                PrefsHolder.editor?.putString("SeriesSort", "0")?.apply()
                PrefsHolder.editor?.putString("userId", model.userid ?: "")?.apply()
                PrefsHolder.editor?.putString("epg_url", "")?.apply()
                PrefsHolder.editor?.putString(
                    "login_type",
                    "xtream code m3u"
                )?.apply()
                StreamUrlProcessor.process(
                    this@MultiUserActivity,
                    model.p3,
                    model.name,
                    isOtpViewDialog = false,
                    isShowOtpDialog = true,
                )
            }
        } else {
            try {
                // With no network available nothing happens: no loading dialog and no message.
                if (NetworkChecker.isNetworkAvailable()) {
                    LoadingDialog.showLoading(this@MultiUserActivity)
                    val dialogCallback = LoginResultHandler(this@MultiUserActivity)
                    // Errors while creating the service or queueing the request go to the same
                    // handler as the login result, with a generic message.
                    try {
                        val apiService = ApiClient.createService(model.p3)
                        apiService
                            ?.authenticate(model.p1, model.p2)
                            ?.enqueue(XtreamLoginCallback(false, model, dialogCallback))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        dialogCallback.onError("Something went wrong, Please try again")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // This outer catch covers failures before the loading dialog is handed off. It
                // closes the dialog and shows a toast for 3000 ms.
                LoadingDialog.dismissLoading()
                CustomToast.makeCustomToast(
                    AppActivity.getAppContext(),
                    "Something went wrong, Please try again Please check Url",
                    3000,
                    3
                ).show()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Non-TV devices rebuild the activity on any configuration change, so onCreate reloads the
        // profiles. applyOrientation runs afterwards in both cases.
        if (!AppUtils.isTelevision(this)) {
            recreate()
        }
        AppUtils.applyOrientation(newConfig.orientation, this)

    }
}
