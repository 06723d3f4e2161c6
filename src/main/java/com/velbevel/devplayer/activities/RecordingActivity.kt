/*
 * Lists recorded video files in a RecyclerView, as a list or a grid, with text search, sorting and
 * storage permission handling. onCreate builds the toolbar. It then either checks permission and
 * loads, or sends unverified users to Check123Activity and finishes. loadFiles runs
 * RecordingManager on an io thread and, back on the main thread, turns its Boolean result into the
 * progress, list or no-data state, building a RecordingAdapter over fileList. The
 * "videodetailviewtype" (true means grid) and "videodetailsort" preferences are shared with
 * MyPreferences; changing either writes the preference and reloads.
 */
package com.velbevel.devplayer.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.files.RecordingAdapter
import app.callbacks.SortSelectionCallback
import app.core.AppUtils
import app.core.CustomToast
import app.core.StorageUtils
import app.core.ThemeHelper
import app.dialogs.DeleteConfirmDialog
import app.listeners.BaseActivity
import app.listeners.ClickHandler
import app.listeners.RecordingItemActionListener
import app.listeners.RecordingManager
import app.prefs.MyPreferences
import com.velbevel.ndplayer.models.FileModel
import com.velbevel.super4k.R
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class RecordingActivity : BaseActivity(), View.OnClickListener {
    /**
     * Registered as a field so it exists before the activity starts, as the result API requires;
     * on return from the settings screen it reloads without checking the result code or rechecking
     * permission.
     */
    val settingsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { loadFiles() }
    var fileList: ArrayList<FileModel>? = null

    /**
     * Stays null until a load succeeds with files, so search typing and search cancel do nothing
     * before then.
     */
    var fileAdapter: RecordingAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_recording)
        findViewById<TextView>(R.id.tv_title)?.text = getString(R.string.recording)

        setupViews()
        
        findViewById<ImageView>(R.id.iv_list_view)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_grid_view)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_search_cancel)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_search)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_sort)?.setOnClickListener(this)
        findViewById<View>(R.id.btn_grant)?.setOnClickListener(this)
        findViewById<View>(R.id.btn_ok)?.setOnClickListener(this)
        // Permission checks and loading happen only for verified installs; otherwise this activity
        // hands off and closes.
        if (AppUtils.isVerified()) {
            checkPermissionAndLoad()
        } else {
            startActivity(Intent(this, Check123Activity::class.java))
            finish()
        }
        // This replaces the listener set above, so back taps go to ClickHandler rather than to the
        // ivBack case in onClick.
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener(ClickHandler(this))

    }
    fun checkPermissionAndLoad() {
        // Below Android M, storage permissions are granted at install time, so files are loaded
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only read permission is checked here, but both write and read are requested; write
            // is first, so its result lands in grantResults[0].
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                loadFiles()
            } else {
                // Request code 200 is handled in onRequestPermissionsResult
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE), 200
                )
            }
        } else {
            loadFiles()
        }
    }

    /**
     * Always hides the spinner, then shows either the list or the no-data panel with its image,
     * never both.
     */
    fun showContent(hasData: Boolean) {
        findViewById<LinearLayout>(R.id.ll_progress)?.visibility = (View.GONE)
        if (hasData) {
            findViewById<RecyclerView>(R.id.recyclerView)?.visibility = (View.VISIBLE)
            findViewById<LinearLayout>(R.id.ll_no_data_found)?.visibility = (View.GONE)
        } else {
            findViewById<LinearLayout>(R.id.ll_no_data_found)?.visibility = (View.VISIBLE)
            StorageUtils.showSorryImage(this, findViewById(R.id.gifImage))
            findViewById<RecyclerView>(R.id.recyclerView)?.visibility = (View.GONE)
        }
    }
    fun setupViews() {
        findViewById<LinearLayout>(R.id.ll_toolbar_option)?.visibility = (View.VISIBLE)
        
        // The icon shown is the one that switches away from the current mode: in grid mode only
        // the list icon is visible, and the reverse.
        if (MyPreferences.prefs?.getBoolean("videodetailviewtype", false) == true) {
            findViewById<ImageView>(R.id.iv_grid_view)?.visibility = (View.GONE)
            findViewById<ImageView>(R.id.iv_list_view)?.visibility = (View.VISIBLE)
        } else {
            findViewById<ImageView>(R.id.iv_grid_view)?.visibility = (View.VISIBLE)
            findViewById<ImageView>(R.id.iv_list_view)?.visibility = (View.GONE)
        }

        findViewById<EditText>(R.id.et_search)?.addTextChangedListener(object : TextWatcher {
            // Each keystroke runs a new RecordingFilter over the current adapter with the full
            // text typed so far.
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                fileAdapter?.let {
                    it.RecordingFilter().filter(charSequence.toString())
                }
            }

            override fun afterTextChanged(editable: Editable) {
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }
        })
    }

    fun loadFiles() {
        // RecordingManager serves as the Callable; its result must be a Boolean because onNext
        // casts it.
        Observable.fromCallable(RecordingManager(this)).subscribeOn(
            Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Any> {
                // Runs on the subscribing thread, here the main thread, before the background work
                // starts, so the spinner shows at once.
                override fun onSubscribe(d: Disposable) {
                    findViewById<LinearLayout>(R.id.ll_progress)?.visibility = (View.VISIBLE)
                    findViewById<RecyclerView>(R.id.recyclerView)?.visibility = (View.GONE)
                    findViewById<LinearLayout>(R.id.ll_no_data_found)?.visibility = (View.GONE)
                }

                // For fromCallable this follows the single onNext, so the spinner hidden by
                // showContent is simply hidden again.
                override fun onComplete() {
                    findViewById<LinearLayout>(R.id.ll_progress)?.visibility = (View.GONE)
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                    showContent(false)
                }

                override fun onNext(obj: Any) {
                    // A true result with a null or empty fileList still falls through to the
                    // no-data state.
                    if (obj as Boolean) {
                        showContent(true)
                        if (fileList != null && fileList!!.isNotEmpty()) {
                            if (MyPreferences.prefs?.getBoolean("videodetailviewtype", false) == true) {
                                // Column count from the screen width in dp
                                val displayMetrics = resources.displayMetrics
                                // Widths are converted to dp with a float divide: 1080 px at
                                // density 2.625 is about 411 dp, 411 / 180 gives 2 after toInt,
                                // plus 1 is 3 columns.
                                val space = ((displayMetrics.widthPixels / displayMetrics.density) / 180).toInt() + 1
                                findViewById<RecyclerView>(R.id.recyclerView)?.setLayoutManager(
                                    GridLayoutManager(this@RecordingActivity, space)
                                )
                            } else {
                                findViewById<RecyclerView>(R.id.recyclerView)?.setLayoutManager(
                                    LinearLayoutManager(this@RecordingActivity, RecyclerView.VERTICAL, false)
                                )
                            }
                            // A new adapter is created on every load and replaces the previous one
                            // on the RecyclerView.
                            fileAdapter = RecordingAdapter(this@RecordingActivity, fileList!!, "video", RecordingItemActionListener(this@RecordingActivity))
                            findViewById<RecyclerView>(R.id.recyclerView)?.setAdapter(fileAdapter)
                        } else {
                            showContent(false)
                        }
                    } else {
                        showContent(false)
                    }
                }
            })
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_sort -> {
                // A missing key or null prefs both fall back to sort 0 before the dialog opens.
                val s = MyPreferences.prefs?.getInt("videodetailsort", 0)
                DeleteConfirmDialog.showSortDialog(this, s ?: 0, SortSelectionCallback { sort ->
                    MyPreferences.editor?.putInt("videodetailsort", sort)
                    MyPreferences.editor?.apply()
                    loadFiles()
                })
            }
            R.id.iv_search -> {
                findViewById<RelativeLayout>(R.id.rl_appbar)?.visibility = (View.GONE)
                findViewById<RelativeLayout>(R.id.rl_search_appbar)?.visibility = (View.VISIBLE)
            }
            R.id.iv_list_view -> {
                // Switching mode writes the preference first, because setupViews and loadFiles
                // both read it to choose icons and the layout manager.
                MyPreferences.editor?.putBoolean("videodetailviewtype", false)
                MyPreferences.editor?.apply()
                setupViews()
                loadFiles()
            }
            R.id.iv_grid_view -> {
                MyPreferences.editor?.putBoolean("videodetailviewtype", true)
                MyPreferences.editor?.apply()
                setupViews()
                loadFiles()
            }

            R.id.btn_grant -> try {
                // Opens this app's own details page in system settings, where the user can grant
                // the permission by hand.
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.setData(Uri.fromParts("package", packageName, null as String?))
                settingsLauncher.launch(intent, null)
                CustomToast.makeCustomToast(AppActivity.getAppContext(), getString(R.string.grant_the_permission), 2000, 0
                ).show()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Clearing the filter and the text restores the full list; setText("") also fires the
            // text watcher, which filters with an empty string again.
            R.id.iv_search_cancel, R.id.ivBack -> {
                findViewById<RelativeLayout>(R.id.rl_appbar)?.visibility = (View.VISIBLE)
                findViewById<RelativeLayout>(R.id.rl_search_appbar)?.visibility = (View.GONE)
                fileAdapter?.RecordingFilter()?.filter("")
                findViewById<EditText>(R.id.et_search)?.setText("")
            }
            // Retry after the rationale panel: asks again or loads if permission is now granted.
            R.id.btn_ok -> {
                checkPermissionAndLoad()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 200) {
            // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE given the request
            // order above.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadFiles()
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permissions.isEmpty() || shouldShowRequestPermissionRationale(
                    permissions[0]
                )
            ) {
                findViewById<LinearLayout>(R.id.ll_appbar)?.visibility = (View.VISIBLE)
                findViewById<LinearLayout>(R.id.ll_setting_permission)?.visibility = (View.GONE)
                findViewById<LinearLayout>(R.id.ll_permission_required)?.visibility = (View.VISIBLE)
            } else {
                // Permission permanently denied: point the user to the app settings
                findViewById<LinearLayout>(R.id.ll_permission_required)?.visibility = (View.GONE)
                findViewById<LinearLayout>(R.id.ll_setting_permission)?.visibility = (View.VISIBLE)
                findViewById<LinearLayout>(R.id.ll_appbar)?.visibility = (View.VISIBLE)
            }
        }
    }

    /**
     * The ad containers are hidden on every resume, including after returning from settings.
     */
    override fun onResume() {
        super.onResume()

        hideLayouts(
            findViewById(R.id.rl_ads),
            findViewById(R.id.rl_ads2)
        )
    }
}
