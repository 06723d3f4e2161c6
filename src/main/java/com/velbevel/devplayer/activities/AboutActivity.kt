/*
 * Builds the about screen from three parts: social icons wired to AboutClickListener, a version
 * label, and a RecyclerView of action rows shown through ProfileAdapter. Each row is a
 * DeleteRequest whose name holds an action key. onItemClicked dispatches on those same literal
 * keys, so a key changed in addItem must also be changed in its when branch. Row order follows the
 * addItem calls, and the Other App row is added only when AppUtils does not ask to hide it.
 */
package com.velbevel.devplayer.activities

import app.ui.adapters.ProfileAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.super4k.R
import app.listeners.AboutClickListener
import app.listeners.AboutTypeListener
import app.listeners.BaseActivity
import app.listeners.LayoutUtils
import app.listeners.ToastUtils
import app.core.AppUtils
import app.core.ThemeHelper
import kotlinx.android.synthetic.main.activity_about.*
import app.models.DeleteRequest
import androidx.core.content.ContextCompat

class AboutActivity : BaseActivity() {
    /**
     * Holds the list rows; addItem fills it in onCreate before the adapter is built from it.
     */
    val items = ArrayList<DeleteRequest>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_about)

        // Each icon gets its own listener, with a second argument that runs from 0 for ivBack up
        // to 5 for ivYoutube.
        ivBack?.setOnClickListener(AboutClickListener(this, 0))
        ivGram?.setOnClickListener(AboutClickListener(this, 1))
        ivSkype?.setOnClickListener(AboutClickListener(this, 2))
        ivTele?.setOnClickListener(AboutClickListener(this, 3))
        ivWhatsApp?.setOnClickListener(AboutClickListener(this, 4))
        // The WhatsApp icon keeps its listener but is hidden, so it cannot be tapped.
        ivWhatsApp?.visibility = View.GONE
        ivYoutube?.setOnClickListener(AboutClickListener(this, 5))

        // The version resource is followed by a fixed suffix, for example "Version" becomes
        // "Version-1.3".
        val appVersion = getString(R.string.version) + "-1.3"
        tv_app_version?.text = appVersion

        // Each action string becomes the row's name and is matched exactly, spaces and case
        // included, in onItemClicked.
        addItem(
            action = "youtube",
            title = getString(R.string.how_use_app),
            icon = ContextCompat.getDrawable(this, R.drawable.ic_youtube)
        )
        addItem(
            action = "Get app for android tv",
            title = getString(R.string.get_app_tv),
            icon = ContextCompat.getDrawable(this, R.drawable.ic_live_selected)
        )
        addItem(
            action = "In App Purchase",
            title = getString(R.string.in_app_purchase),
            icon = ContextCompat.getDrawable(this, R.drawable.ic_shopping_cart)
        )
        addItem(
            action = "share",
            title = getString(R.string.recommended_to_friends),
            icon = ContextCompat.getDrawable(this, R.drawable.ic_share)
        )
        addItem(
            action = "Rate Us",
            title = getString(R.string.rate_us),
            icon = ContextCompat.getDrawable(this, R.drawable.ic_like)
        )
        addItem(
            action = "Help and Support",
            title = getString(R.string.help_support),
            icon = ContextCompat.getDrawable(this, R.drawable.ic_support)
        )
        addItem(
            action = "Check Update",
            title = getString(R.string.check_update),
            icon = ContextCompat.getDrawable(this, R.drawable.ic_refresh)
        )

        // When this check passes, the row is added last and the list has eight rows; when it
        // fails, the list has seven.
        if (!AppUtils.shouldHideOtherApps(this)) {
            addItem(
                action = "Other App",
                title = getString(R.string.other_application),
                icon = ContextCompat.getDrawable(this, R.drawable.ic_mobile_application)
            )
        }

        recyclerView?.let {
            LayoutUtils.setLinearLayoutManager(RecyclerView.VERTICAL, false, it)
        }

        // The adapter receives the items list after all rows have been added.
        recyclerView?.adapter = ProfileAdapter(
            this, items,
            AboutTypeListener(this)
        )

    }

    /**
     * Builds one row: name carries the action key, title the shown text, and icon the drawable,
     * which may be null.
     */
    fun addItem(action: String, title: String, icon: Drawable?) {
        items.add(
            DeleteRequest().apply {
                name = action
                this.title = title
                this.icon = icon
            }
        )
    }

    /**
     * Opens the screen or intent that matches an action key; a key with no branch falls through
     * and does nothing.
     */
    fun onItemClicked(action: String) {
        when (action) {
            "youtube" -> {
                // startActivity throws when no app can handle the view intent; in that case the
                // catch shows a not-supported toast instead.
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL")
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtils.showToast(getString(R.string.device_not_supported) ?: "", 3000, 3)
                }
            }

            "Check Update" -> {
                startActivity(Intent(this, AppUpdateActivity::class.java))
            }

            "Other App" -> {
                startActivity(Intent(this, OtherAppActivity::class.java))
            }

            "Rate Us" -> {
                try {
                    val rateIntent = Intent(Intent.ACTION_VIEW)
                    // The store link is built from this app's own packageName.
                    rateIntent.data = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)
                    startActivity(rateIntent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            "share" -> try {
                // The message is the share text resource followed by fixed store and TV links.
                val shareMessage: String = getString(R.string.share_app_message) + " https://play.google.com/store/apps/details?id=com.example.player&hl=en \n\n Android Smart Tv:\nhttps://tv-player.example/app"
                val sendIntent = Intent()
                // These raw strings equal Intent.ACTION_SEND and Intent.EXTRA_TEXT, so any app
                // that shares plain text can receive the message.
                sendIntent.action = "android.intent.action.SEND"
                sendIntent.type = "text/plain"
                sendIntent.putExtra("android.intent.extra.TEXT", shareMessage)
                startActivity(sendIntent)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            "Get app for android tv" -> {
                try {
                    val dialogIntent = Intent(Intent.ACTION_VIEW)
                    dialogIntent.data = Uri.parse("https://tv-player.example/app")
                    startActivity(dialogIntent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            "Help and Support" -> {
                val to = arrayOf("support@player.example")
                val appName = getString(R.string.app_name)
                try {
                    // Read only for versionName; a NameNotFoundException ends the branch without
                    // sending anything.
                    val pInfo = packageManager.getPackageInfo(packageName, 0)
                    val version = pInfo.versionName
                    // The body runs from the help text to " (13" for the OS release, then the
                    // lines "  App v2.1" and " Device: BRAND, MODEL" from the Build fields.
                    var body = getString(R.string.help) + " (" + Build.VERSION.RELEASE
                    body += "\n" + "  App v" + version + "\n" + " Device: " + Build.BRAND + ", " +
                            Build.MODEL
                    val emailIntent = Intent(Intent.ACTION_SEND)
                    // The message/rfc822 type narrows the handlers to mail apps, and createChooser
                    // asks the user to pick one each time.
                    emailIntent.type = "message/rfc822"
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, to)
                    emailIntent.putExtra(
                        Intent.EXTRA_SUBJECT, getString(R.string.app_support) + " - " + appName
                    )
                    emailIntent.putExtra(Intent.EXTRA_TEXT, body)
                    startActivity(Intent.createChooser(emailIntent, "Send email:"))
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                    return
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }

    companion object {
        const val ZERO = 0
    }
}
