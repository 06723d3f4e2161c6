/*
 * Lets the user choose or confirm an .ovpn profile and saves it as a VpnModel. In "url" mode,
 * which is the default when no type extra is given, LoadCertificatesTask scans the vpncertificate
 * folder off the main thread and fills two parallel lists whose names feed the spinner. In "file"
 * mode the spinner is hidden and the name is taken from the filepath extra. saveProfile reads
 * whichever source the mode picks, stores the model through CertificateDbHelper, and can then
 * finish with RESULT_OK.
 */
package com.velbevel.devplayer.vpn.activties

import android.annotation.SuppressLint
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.core.ButtonFocusListener
import app.core.LoadingDialog
import app.core.StorageUtils
import app.core.ThemeHelper
import app.core.CertificateDbHelper
import app.vpn.listeners.ItemSelectedListener
import app.vpn.listeners.VpnLoginClickListener
import com.velbevel.devplayer.vpn.models.VpnModel
import com.velbevel.super4k.R
import java.io.File
import java.util.ArrayList

class VpnLoginActivity : AppCompatActivity() {

    companion object {
        const val DEFAULT_FLAG=0

    }


    /**
     * Indexed in step with serverFileNames: entry i in both refers to the same .ovpn file, and
     * saveProfile reads both at the spinner position.
     */
    var certificateFiles: ArrayList<File>? = null
    var serverFileNames: ArrayList<String>? = null
    var fileName: String = ""
    var filePath: String = ""
    /**
     * Set from the "type" extra; any value other than "url" makes saveProfile derive the name from
     * filePath.
     */
    var connectionType: String = ""

    /**
     * The inner class keeps a reference to the activity, which the lint suppression silences.
     */
    @SuppressLint("StaticFieldLeak")
    inner class LoadCertificatesTask : AsyncTask<Boolean, Void, Boolean>() {
        override fun onPreExecute() {
            super.onPreExecute()

        }


        /**
         * Rebuilds both lists on each run. listFiles gives null when the folder is missing, and
         * the result is then false. E.g. a folder holding home.ovpn and notes.txt yields one file,
         * the name "home", and true.
         */
        override fun doInBackground(vararg params: Boolean?): Boolean {
            certificateFiles = ArrayList()
            serverFileNames = ArrayList()
            val certificatesDirectory = File(StorageUtils.getVpnDirectory() + "/vpncertificate")

            val certificates = certificatesDirectory.listFiles()
            var allGood = false
            if (!certificates.isNullOrEmpty()) {
                for (f in certificates) {
                    if (f.name.endsWith(".ovpn")) {
                        certificateFiles?.add(f)
                        val fileName =  f.name.removeSuffix(".ovpn")
                        serverFileNames?.add(fileName)
                    }
                }
                allGood = !serverFileNames.isNullOrEmpty()
            }
            return allGood
        }

        override fun onPostExecute(result: Boolean?) {
            // A null result counts as failure; the loading dialog is dismissed in both cases, and
            // on failure the spinner gets no adapter.
            val rv = result ?: false
            super.onPostExecute(rv)
            LoadingDialog.dismissLoading()
            if (rv) {
                val adapter = ArrayAdapter(
                    this@VpnLoginActivity,
                    android.R.layout.simple_spinner_item,
                    serverFileNames!!
                )
                adapter.setDropDownViewResource(android.R.layout.simple_list_item_1)
                findViewById<Spinner>(R.id.spinner).adapter = adapter
                findViewById<Spinner?>(R.id.spinner)?.onItemSelectedListener =
                    ItemSelectedListener()
            }
        }


    }

    /**
     * In url mode a spinner position with no matching entry, such as -1 when nothing is selected,
     * returns before anything is saved. In file mode the last path segment loses every ".ovpn",
     * e.g. "/sdcard/vpn/home.ovpn" gives "home".
     */
    fun saveProfile(isNavigate: Boolean) {
        if (connectionType == "url") {
            val position = findViewById<Spinner>(R.id.spinner).selectedItemPosition
            filePath = certificateFiles?.getOrNull(position)?.absolutePath ?: return
            fileName = serverFileNames?.getOrNull(position) ?: return
        } else {
            val pathSegments = filePath.split("/")
            val lastSegment = pathSegments[pathSegments.size - 1]
            fileName = lastSegment.replace(".ovpn", "")
        }


        val vpnModel = VpnModel()
        vpnModel.setFilePath(filePath)
        vpnModel.setFileName(fileName)

        val certificateDbHelper = CertificateDbHelper(this)
        certificateDbHelper.saveCertificate(vpnModel)

        // With isNavigate the caller receives RESULT_OK with an empty Intent; without it the
        // screen stays open after saving.
        if (isNavigate){
            setResult(RESULT_OK, Intent())
            finish()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_vpn_login)
        // Missing extras become empty strings.
        fileName = intent.getStringExtra("filename") ?: ""
        filePath = intent.getStringExtra("filepath") ?: ""
        intent.getStringExtra("directoty_path")

        connectionType = intent.getStringExtra("type") ?: "url"

        if (connectionType == "url") {
            // The thread-pool executor runs the scan in parallel instead of queueing it behind
            // other AsyncTasks on the default serial executor.
            LoadCertificatesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            findViewById<LinearLayout>(R.id.ll_spinner)?.visibility=View.VISIBLE
        } else if (connectionType == "file"){
            findViewById<LinearLayout>(R.id.ll_spinner)?.visibility=View.GONE
        }

        findViewById<TextView?>(R.id.tv_title)?.text = getString(R.string.vpn_profile)
        // As on the connect screen, each VpnLoginClickListener gets an integer code from 0 to 3
        // that tells the handlers apart.
        findViewById<ImageView?>(R.id.ivBack)?.setOnClickListener(VpnLoginClickListener(this, 0))

        findViewById<Button?>(R.id.btn_positive)?.setOnClickListener(VpnLoginClickListener(this, 1))
        findViewById<Button?>(R.id.button_save_connect)?.setOnClickListener(
            VpnLoginClickListener(
                this, 2
            )
        )
        findViewById<Button?>(R.id.btn_negative)?.setOnClickListener(
            VpnLoginClickListener(
                this,
                3
            )
        )

        findViewById<Button?>(R.id.btn_positive)?.onFocusChangeListener =
            ButtonFocusListener(findViewById(R.id.btn_positive), this)
        findViewById<Button?>(R.id.button_save_connect)?.onFocusChangeListener =
            ButtonFocusListener(findViewById(R.id.button_save_connect), this)
        findViewById<Button?>(R.id.btn_negative)?.onFocusChangeListener =
            ButtonFocusListener(findViewById(R.id.btn_negative), this)


    }

}
