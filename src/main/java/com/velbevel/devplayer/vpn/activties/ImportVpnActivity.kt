/*
 * Lets the user import a VPN profile, by URL or from a file, and then passes the result on to
 * VpnLoginActivity. Storage permission is checked when the screen is created and again after
 * request 200 returns. The back button, the positive and negative buttons and the browse button
 * share ImportVpnClickListener, told apart by the codes 0 to 3. The ImportCallback methods finish
 * the flow. A successful import opens the login screen and closes this one, while a failure only
 * removes the loading dialog.
 */
package com.velbevel.devplayer.vpn.activties

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import app.core.ButtonFocusListener
import app.core.DialogHelper
import app.core.LoadingDialog
import app.core.StoragePermission
import app.core.ThemeHelper
import app.listeners.BaseActivity
import app.listeners.ThemeVpnRadioListener
import app.vpn.callbacks.ImportCallback
import app.vpn.listeners.ImportVpnClickListener
import com.velbevel.super4k.R

class ImportVpnActivity : BaseActivity(), ImportCallback {

    override fun onImported(json: String?) {
        LoadingDialog.dismissLoading()
        val it = Intent(this, VpnLoginActivity::class.java)
        if (findViewById<RadioButton>(R.id.radio_url).isChecked) {
            it.action = "url"
        } else {
            it.action = "file"
        }
        // The imported string is passed under the "filepath" key.
        it.putExtra("filepath", json)
        it.action = "coming from import"
        it.putExtra("type", "url")
        startActivity(it)
        // Closing this screen means going back from the login screen skips the import form.
        finish()
    }

    override fun onImportFailed(message: String?) {
        // The failure message is not shown. Only the dialog is dismissed.
        LoadingDialog.dismissLoading()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_import_vpn)

        // Checked before any view is set up, so a permission prompt can appear while the screen
        // first loads.
        StoragePermission.checkStoragePermission(this)

        findViewById<TextView?>(R.id.tv_title)?.text = getString(R.string.imports) + " " + getString(R.string.vpn_profile)

        findViewById<ImageView?>(R.id.ivBack)?.setOnClickListener(
            ImportVpnClickListener(this, 0)
        )
        findViewById<Button?>(R.id.btn_positive)?.text = getString(R.string.imports)
        findViewById<Button?>(R.id.btn_positive)?.onFocusChangeListener = ButtonFocusListener(
            findViewById(R.id.btn_positive),
            this
        )
        findViewById<Button?>(R.id.btn_negative)?.onFocusChangeListener = ButtonFocusListener(
            findViewById(R.id.btn_negative),
            this
        )
        findViewById<Button?>(R.id.button_browse)?.onFocusChangeListener = ButtonFocusListener(
            findViewById(R.id.button_browse),
            this
        )
        findViewById<EditText?>(R.id.editTextUrl)?.setText("https://vpn-certs.example/certs/Certificates.zip")

        findViewById<Button?>(R.id.btn_positive)?.setOnClickListener(
            ImportVpnClickListener(this, 1)
        )
        findViewById<Button?>(R.id.btn_negative)?.setOnClickListener(
            ImportVpnClickListener(this, 2)
        )
        findViewById<Button?>(R.id.button_browse)?.setOnClickListener(
            ImportVpnClickListener(
                this,
                3
            )
        )
        // The URL option starts out selected, and ThemeVpnRadioListener handles any later change.
        findViewById<RadioButton?>(R.id.radio_url)?.setChecked(true)
        findViewById<RadioGroup?>(R.id.radioGroupFile)?.setOnCheckedChangeListener(
            ThemeVpnRadioListener(this)
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 200) {
            // Request 200 only triggers a fresh permission check. Its result code and data are not
            // used.
            StoragePermission.checkStoragePermission(this)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only the first permission's result is checked. An empty results array, as from a
        // cancelled request, counts as a denial.
        if (requestCode == 200 && (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            // shouldShowRequestPermissionRationale exists only from API 23 (M) onwards.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions.isNotEmpty()) {
                val showRationale = shouldShowRequestPermissionRationale(permissions[0])
                // After a denial, a false rationale means the system will not prompt again, so the
                // app's own permission dialog is shown instead.
                if (!showRationale) {
                    DialogHelper.showPermissionDialog(this)
                }
            }
        }
    }
}
