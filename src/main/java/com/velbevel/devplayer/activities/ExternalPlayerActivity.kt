/*
 * Passes a stream URL to an external video player chosen by the "player_type" extra, then
 * finishes. The type "mx" is the default when the extra is missing or empty, and it launches one
 * of two player packages by explicit component. The type "vlc" sends an ACTION_VIEW intent limited
 * to one package, and any other type just goes back. When the chosen player can't be started, a
 * dialog that can't be cancelled offers install or cancel through DialogButtonListener, using
 * codes 0/1 for the first player and 2/3 for the second.
 */
package com.velbevel.devplayer.activities

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import app.listeners.DialogButtonListener
import app.ui.adapters.InstalledAppAdapter
import com.velbevel.super4k.R

class ExternalPlayerActivity : AppCompatActivity(), InstalledAppAdapter.AppClickListener {

    var videoUri: Uri? = null
    /**
     * The adapter callback is accepted but does nothing in this activity.
     */
    override fun onAppSelected(
        packageName: String?,
        activityName: String?
    ) {}

    /**
     * Positive and negative buttons pass codes 2 and 3; setCancelable(false) means back or an
     * outside tap can't dismiss it, so the user must pick a button.
     */
    fun showInstallDialog() {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle(getString(R.string.media_player))
        alertDialog.setMessage(getString(R.string.alert_vlc_player))
        alertDialog.setPositiveButton(
            getString(R.string.install_it),
            DialogButtonListener(this, 2)
        )
        alertDialog.setNegativeButton(
            getString(R.string.cancel),
            DialogButtonListener(this, 3)
        )
        alertDialog.setCancelable(false)
        alertDialog.create().show()
    }

    public override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(savedInstanceState)

        // Get player type from intent (MX or VLC)
        var playerType = intent?.getStringExtra("player_type")
        // A null or empty extra both fall back to "mx".
        if (playerType.isNullOrEmpty()) {
            playerType = "mx"
        }

        // Get URL from intent
        val url = intent?.extras?.getString("url")
        if (!url.isNullOrEmpty()) {
            // Uri.parse does not validate the string; a malformed URL only fails later, when the
            // player tries it.
            videoUri = Uri.parse(url)

            // ==========================
            //  MX Player Option
            // ==========================
            if (playerType == "mx") {
                try {
                    val pm: PackageManager = this.packageManager
                    // The same HLS playlist MIME type is sent to both player packages, whatever
                    // the URL points to.
                    val mxType = "application/x-mpegURL"

                    // getPackageInfo throws NameNotFoundException for an absent package, which is
                    // caught and turned into false.
                    val mxInstalled = try {
                        pm.getPackageInfo("com.mxtech.videoplayer.pro", PackageManager.GET_ACTIVITIES)
                        true
                    } catch (e: PackageManager.NameNotFoundException) {
                        e.printStackTrace()
                        false
                    }

                    // The paid package is tried only when it is installed; otherwise the free
                    // package is launched, and its absence shows up as ActivityNotFoundException
                    // from startActivity.
                    if (mxInstalled) {
                        // MX Player Pro
                        val mxProIntent = Intent().apply {
                            setClassName(
                                "com.mxtech.videoplayer.pro",
                                "com.mxtech.videoplayer.pro.ActivityScreen"
                            )
                            // Here packageName is this app's own package, passed as the "package"
                            // extra.
                            putExtra("package", packageName)
                            setDataAndType(videoUri, mxType)
                            setPackage("com.mxtech.videoplayer.pro")
                        }
                        startActivity(mxProIntent)
                        finish()

                    } else {
                        // MX Player Free (Ad version)
                        val mxFreeIntent = Intent().apply {
                            setClassName(
                                "com.mxtech.videoplayer.ad",
                                "com.mxtech.videoplayer.ad.ActivityScreen"
                            )
                            putExtra("package", packageName)
                            setDataAndType(videoUri, mxType)
                        }
                        startActivity(mxFreeIntent)
                        finish()
                    }

                } catch (e: ActivityNotFoundException) {
                    // MX not installed → show dialog
                    val alertDialog = AlertDialog.Builder(this)
                    // This dialog uses codes 0 and 1, unlike showInstallDialog's 2 and 3.
                    alertDialog.setTitle(getString(R.string.media_player))
                    alertDialog.setMessage(getString(R.string.alert_mx_player))
                    alertDialog.setPositiveButton(
                        getString(R.string.install_it),
                        DialogButtonListener(this, 0)
                    )
                    alertDialog.setNegativeButton(
                        getString(R.string.cancel),
                        DialogButtonListener(this, 1)
                    )
                    alertDialog.setCancelable(false)
                    alertDialog.create().show()
                }
            }

            // ==========================
            //  VLC Player Option
            // ==========================
            else if (playerType == "vlc") {
                // Check if VLC is installed
                val pm = this.packageManager
                val vlcInstalled = try {
                    pm.getPackageInfo("org.videolan.vlc", PackageManager.GET_ACTIVITIES)
                    true
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                    false
                }

                if (vlcInstalled) {
                    try {
                        // Open the video in VLC
                        val intent = Intent(Intent.ACTION_VIEW).apply {
                            setPackage("org.videolan.vlc")
                            // The `!!` cannot fail here, because videoUri was set from a non-empty
                            // url above.
                            setDataAndTypeAndNormalize(videoUri!!, "video/*")
                        }
                        startActivityForResult(intent, 42)
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                        finish()

                    } catch (e: ActivityNotFoundException) {
                        // VLC not installed → show dialog
                        showInstallDialog()
                    }

                } else {
                    // VLC not installed → show dialog
                    showInstallDialog()
                }

            } else {
                // Any player type other than "mx" or "vlc" leaves through back navigation.
                onBackPressed()
            }

        } else {
            // With no URL the activity finishes at once, yet the fullscreen flags below are still
            // set on every path.
            finish()
        }

        // Fullscreen flags
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    companion object {
        val defaultRequest: Int = 0
    }
}
