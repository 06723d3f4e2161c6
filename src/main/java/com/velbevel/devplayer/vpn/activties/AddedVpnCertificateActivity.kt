/*
 * Lists the VPN certificates stored in the local SQLite table vpntable. A reload runs on every
 * resume and after request 300 returns RESULT_OK. Each reload is a CertificateLoadTask: it shows a
 * progress view, reads every row into VpnModel objects on a background thread, and then shows
 * either the list adapter or the add-certificate panel. The ImageView and the two add layouts hand
 * their clicks to AddedVpnCertificateClickListener, each with its own code.
 */
package com.velbevel.devplayer.vpn.activties

import android.annotation.SuppressLint
import android.content.Intent
import android.database.Cursor
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.core.CertificateDbHelper
import app.core.ThemeHelper
import app.listeners.LayoutUtils
import app.vpn.listeners.AddedVpnCertificateClickListener
import com.velbevel.devplayer.vpn.models.VpnModel
import com.velbevel.super4k.R
import vpn.adapter.VpnCertificateAdapter

class AddedVpnCertificateActivity : AppCompatActivity() {
    /**
     * Replaced with a new adapter on each successful load and never reused.
     */
    var certificateAdapter: VpnCertificateAdapter? = null

    /**
     * Written on the background thread in doInBackground and again on the main thread in
     * onPostExecute.
     */
    var vpnModels: ArrayList<VpnModel>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_added_vpn_certificate)

        findViewById<TextView?>(R.id.tv_title)?.text = getString(R.string.vpn_profile)

        findViewById<ImageView?>(R.id.ivBack)?.setOnClickListener(
            AddedVpnCertificateClickListener(this, 0)
        )
        findViewById<LinearLayout?>(R.id.ll_add)?.visibility = View.VISIBLE
        findViewById<TextView?>(R.id.tvAdd)?.text = getString(R.string.add_certificate)

        findViewById<LinearLayout?>(R.id.ll_add)?.setOnClickListener(
            AddedVpnCertificateClickListener(
                this,
                1
            )
        )
        findViewById<LinearLayout?>(R.id.ll_add_Certificate)?.setOnClickListener(
            AddedVpnCertificateClickListener(this, 2)
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Android calls onActivityResult just before onResume, so this reload runs alongside the
        // one started by onResume.
        if (requestCode == 300 && resultCode == RESULT_OK) {
            loadCertificates()
        }
    }

    override fun onResume() {
        super.onResume()
        loadCertificates()
    }

    fun loadCertificates() {
        // The thread-pool executor lets loads run at the same time instead of one after another.
        CertificateLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * As an inner class, the task holds a reference to the activity for as long as it runs.
     */
    @SuppressLint("StaticFieldLeak")
    inner class CertificateLoadTask : AsyncTask<Void?, Void?, Boolean>() {
        private var loadedModels: ArrayList<VpnModel> = ArrayList()

        override fun onPreExecute() {
            super.onPreExecute()
            findViewById<RecyclerView?>(R.id.recyclerView)?.visibility = View.GONE
            findViewById<View?>(R.id.include_progress_bar)?.visibility = View.VISIBLE
        }

        override fun doInBackground(vararg voids: Void?): Boolean {
            // From here until the read finishes, anyone reading vpnModels sees an empty list.
            vpnModels = ArrayList<VpnModel>()

            val certificateDbHelper = CertificateDbHelper(this@AddedVpnCertificateActivity)
            val vpnList = ArrayList<VpnModel>()
            var cursor: Cursor? = null
            try {
                certificateDbHelper.db = certificateDbHelper.readableDatabase
                val selectQuery = "SELECT  * FROM vpntable"
                cursor = certificateDbHelper.db?.rawQuery(selectQuery, null)
                // An empty table makes moveToFirst return false, so the list stays empty and the
                // empty state is shown.
                if (cursor?.moveToFirst() == true) {
                    do {
                        val vpnModel = VpnModel()
                        vpnModel.id = cursor.getInt(cursor.getColumnIndex("id"))
                        vpnModel.setFileName(cursor.getString(cursor.getColumnIndex("filename")))
                        vpnModel.setFilePath(cursor.getString(cursor.getColumnIndex("filepath")))
                        vpnModel.username = cursor.getString(cursor.getColumnIndex("username"))
                        vpnModel.password = cursor.getString(cursor.getColumnIndex("name"))
                        // A null profile name or certificate type is stored as an empty string.
                        vpnModel.profileName = cursor.getString(cursor.getColumnIndex("profilename")) ?: ""
                        vpnModel.certificateType = cursor.getString(cursor.getColumnIndex("certificate_type")) ?: ""
                        vpnList.add(vpnModel)
                    } while (cursor.moveToNext())
                }
            } catch (e: Exception) {
                // After an exception, the list keeps the rows read before it, and a list with at
                // least one row still counts as success.
                e.printStackTrace()
            } finally {
                // The cursor and the helper are closed whether or not the read failed.
                cursor?.close()
                certificateDbHelper.close()
            }

            // vpnModels and this task's own list are set to the filled list before returning;
            // onPostExecute builds the adapter from this task's own list.
            vpnModels = vpnList
            loadedModels = vpnList
            // The result is true only when at least one row was read. That value decides which
            // view onPostExecute shows.
            return vpnList.isNotEmpty()
        }

        override fun onPostExecute(success: Boolean) {
            super.onPostExecute(success)
            // The progress view is hidden whatever the result.
            findViewById<View?>(R.id.include_progress_bar)?.visibility = View.GONE
            if (success) {
                toggleEmptyState(this@AddedVpnCertificateActivity, true)
                findViewById<RecyclerView?>(R.id.recyclerView)?.let {
                    // The layout manager is set again on every successful load.
                    LayoutUtils.setLinearLayoutManager(RecyclerView.VERTICAL, false, it)
                }
                vpnModels = loadedModels
                certificateAdapter =
                    VpnCertificateAdapter(this@AddedVpnCertificateActivity, loadedModels)
                findViewById<RecyclerView?>(R.id.recyclerView)?.adapter = certificateAdapter
            } else {
                toggleEmptyState(this@AddedVpnCertificateActivity, false)
            }
        }
    }

    companion object {
        @JvmStatic
        fun toggleEmptyState(activity: AddedVpnCertificateActivity, show: Boolean) {
            if (show) {
                activity.findViewById<LinearLayout?>(R.id.ll_add_Certificate)?.visibility =
                    View.GONE
                activity.findViewById<RecyclerView?>(R.id.recyclerView)?.visibility = View.VISIBLE
            } else {
                activity.findViewById<LinearLayout?>(R.id.ll_add_Certificate)?.visibility =
                    View.VISIBLE
                activity.findViewById<RecyclerView?>(R.id.recyclerView)?.visibility = View.GONE
            }
        }
    }
}
