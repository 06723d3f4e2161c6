/*
 * Hands a stream URL to an external player app named in the launching intent, then finishes. It
 * first checks that the package is installed, then starts ACTION_VIEW with the URL as video data,
 * limited to that package. If the launch fails for any reason other than a missing activity, it
 * tries again with the URL treated as a local file shared through FileProvider. Every failure path
 * ends in showInstallDialog, which offers to install the player.
 */
package com.velbevel.devplayer.activities

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import app.listeners.BaseActivity
import app.listeners.PlayExternalDialogListener
import com.velbevel.super4k.R
import java.io.File

class PlayExternalPlayerActivity : BaseActivity() {

    var context: Context? = null
    @JvmField
    var packageName: String = ""
    @JvmField
    var appName: String = ""
    @JvmField
    var url: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val window = window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)

        context = this
        val extras = intent
        // A missing package_name or app_name becomes an empty string, while url can stay null.
        packageName = extras.getStringExtra("package_name") ?: ""
        val activityName = packageName + ".ActivityScreen"
        appName = extras.getStringExtra("app_name") ?: ""
        url = extras.getStringExtra("url")

        var mIsPresent = false
        val playerContext = context
        if (playerContext != null) {
            try {
                // getPackageInfo throws NameNotFoundException for an app that is not installed,
                // which leaves mIsPresent false and leads straight to the install dialog.
                playerContext.packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
                mIsPresent = true
            } catch (e: PackageManager.NameNotFoundException) {
                // the player app is not installed
            }
        }
        if (mIsPresent) {
            if (null != context) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setPackage(packageName)
                    intent.setDataAndType(Uri.parse(url), "video/*")
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    startActivity(intent)
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                    finish()
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                    showInstallDialog()
                } catch (e: Exception) {
                    e.printStackTrace()
                    // The second attempt uses url as a file path. FileProvider.getUriForFile
                    // throws when no provider has this authority or the file lies outside its
                    // configured paths, and then the install dialog follows.
                    try {
                        val newFile = File(url ?: "")
                        val contentUri =
                            FileProvider.getUriForFile(
                                this@PlayExternalPlayerActivity,
                                applicationContext.packageName + ".provider",
                                newFile
                            )
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.setPackage(packageName)
                        intent.setDataAndType(contentUri, "video/*")
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        startActivity(intent)
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                        finish()
                    } catch (e1: Exception) {
                        showInstallDialog()
                    }
                }
            }
        } else {
            showInstallDialog()
        }
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch, so the user must pick install
     * (index 0) or cancel (index 1), both handled by PlayExternalDialogListener. The message puts
     * appName first, so an empty name leaves a leading space.
     */
    fun showInstallDialog() {
        val builder = AlertDialog.Builder(this@PlayExternalPlayerActivity)
        builder.setTitle(resources.getString(R.string.media_player))
        builder.setMessage(appName + " " + resources.getString(R.string.alert_player))
        builder.setPositiveButton(
            resources.getString(R.string.install_it),
            PlayExternalDialogListener(this, 0)
        )
        builder.setNegativeButton(
            resources.getString(R.string.cancel),
            PlayExternalDialogListener(this, 1)
        )
        builder.setCancelable(false)
        val dialog = builder.create()
        dialog.show()
    }
    companion object{
        const val requestCode = 0
    }
}
