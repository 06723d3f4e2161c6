/*
 * Turns a menu key into an action for the owning ProfileFragment. onItemSelected closes the drawer
 * and then compares the key with fixed strings. Most keys start an activity from the fragment's
 * host activity. Catch Up and Playlist build a CategoryModel with id "-1" for StreamActivity.
 * Refresh Epg, Refresh Data, Logout and Other App hand off to owner.importEpg, to DialogHelper
 * dialogs or to an ACTION_VIEW intent.
 */
package app.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.callbacks.ItemActionListener
import app.core.CustomToast
import app.core.DialogHelper
import com.velbevel.devplayer.activities.AboutActivity
import com.velbevel.devplayer.activities.AddedExternalPlayerActivity
import com.velbevel.devplayer.activities.AppActivity
import com.velbevel.devplayer.activities.AppLanguageActivity
import com.velbevel.devplayer.activities.AppUpdateActivity
import com.velbevel.devplayer.activities.BackUpActivity
import com.velbevel.devplayer.activities.ClearActivity
import com.velbevel.devplayer.activities.ParentalControlActivity
import com.velbevel.devplayer.activities.PlayerSelectionActivity
import com.velbevel.devplayer.activities.RecordingActivity
import com.velbevel.devplayer.activities.SettingActivity
import com.velbevel.devplayer.activities.SpeedTestActivity
import com.velbevel.devplayer.activities.StreamActivity
import com.velbevel.devplayer.activities.StreamFragmentActivity
import com.velbevel.devplayer.activities.ThemeActivity
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.vpn.activties.VPNConnectActivity
import com.velbevel.ndplayer.activities.MainActivity
import com.velbevel.super4k.R

/**
 * Maps menu keys to screens or actions of the owning ProfileFragment. Keys must match exactly,
 * including case. An unknown key only runs closeDrawer.
 */
class MenuActionHandler(val owner: ProfileFragment) : ItemActionListener {
    override fun onItemSelected(type: String) {
        // Any Exception, such as an ActivityNotFoundException from a launch below, is caught and
        // printed, so a failed selection leaves the drawer closed and does nothing more.
        try {
            val context = owner.activity
            // When the owner is not attached, activity is null and nothing runs, not even
            // closeDrawer.
            if (context != null) {
                owner.closeDrawer()
                when (type) {
                    "BackUp" -> {
                        // The "BackUp" action is set on the intent so BackUpActivity can read it.
                        context.startActivity(
                            Intent(context, BackUpActivity::class.java).setAction(
                                "BackUp"
                            )
                        )
                    }

                    "About Us" -> {
                        context.startActivity(Intent(context, AboutActivity::class.java))
                    }

                    "settings" -> {
                        context.startActivity(Intent(context, SettingActivity::class.java))
                    }

                    "Clear Data" -> {
                        context.startActivity(Intent(context, ClearActivity::class.java))
                    }

                    "Other App" -> {
                        owner.activity?.let { context ->

                            try {
                                // An inner try catches a failure to start the ACTION_VIEW intent
                                // and shows a device_not_supported toast, so the error does not
                                // reach the outer catch.
                                context.startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW, Uri.parse(
                                            "https://play.google.com/store/apps/details?id=" +
                                                    "com.example.otherapp"
                                        )
                                    )
                                )
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                                val customToast = CustomToast.makeCustomToast(
                                    AppActivity.getAppContext(),
                                    context.getString(R.string.device_not_supported),
                                    3000,
                                    3
                                )
                                customToast.show()
                            }
                        }
                    }

                    "Refresh Epg" -> {
                        // This hands off to the owner, and no activity is started on this path.
                        owner.importEpg()
                    }

                    "Refresh Data" -> {
                        // Confirming the refresh dialog calls DropAllCallback, which refreshes
                        // data in "drop all" mode.
                        owner.context?.let { context ->
                            DialogHelper.showRefreshDialog(
                                context,
                                "all",
                                DropAllCallback(context)
                            )
                        }
                    }

                    "radio" -> {
                        // Started from the fragment rather than from its activity.
                        val intent = Intent(owner.context, StreamFragmentActivity::class.java)
                        val bundle = Bundle()
                        bundle.putString("type", "radio")
                        intent.putExtras(bundle)
                        // "radio" is written twice under the same key, once through the bundle and
                        // once directly, so the extra holds the same value either way.
                        intent.putExtra("type", "radio")
                        owner.startActivity(intent)
                    }

                    "Check Update" -> {
                        context.startActivity(Intent(context, AppUpdateActivity::class.java))
                    }

                    "themes" -> {
                        context.startActivity(Intent(context, ThemeActivity::class.java))
                    }

                    "Parental Control" -> {
                        // Launched on the activity with request code 1010, so the result goes to
                        // the activity's onActivityResult, not the fragment's.
                        context.startActivityForResult(
                            Intent(
                                context,
                                ParentalControlActivity::class.java
                            ), 1010
                        )
                    }

                    "Recording" -> {
                        context.startActivity(Intent(context, RecordingActivity::class.java))
                    }

                    "Player Selection" -> {
                        context.startActivity(Intent(context, PlayerSelectionActivity::class.java))
                    }

                    "language" -> {
                        context.startActivity(Intent(context, AppLanguageActivity::class.java))
                    }

                    "Speed Test" -> {
                        context.startActivity(Intent(context, SpeedTestActivity::class.java))
                    }

                    "External Player" -> {
                        context.startActivity(
                            Intent(
                                context,
                                AddedExternalPlayerActivity::class.java
                            )
                        )
                    }

                    "Catch Up" -> {
                        // StreamActivity receives a built category with id "-1", the localized
                        // "all" name and type "tv_archive".
                        val category = CategoryModel()
                        // owner.getString needs the fragment to be attached, which the null check
                        // on activity above ensures.
                        category.categoryName = owner.getString(R.string.all)
                        category.categoryId = "-1"
                        category.categoryType = "tv_archive"
                        val cat = Intent(context, StreamActivity::class.java)
                        cat.putExtra("model", category)
                        owner.startActivity(cat)
                    }

                    "Playlist" -> {
                        // closeDrawer already ran before the branch, so on this path it runs
                        // twice.
                        owner.closeDrawer()
                        val category = CategoryModel()
                        category.categoryName = owner.getString(R.string.all)
                        category.categoryId = "-1"
                        // This is the same built category as Catch Up but with type "playlist",
                        // and it is started from the activity instead of the fragment.
                        category.categoryType = "playlist"
                        val cat = Intent(owner.context, StreamActivity::class.java)
                        cat.putExtra("model", category)
                        context.startActivity(cat)
                    }

                    "Logout" -> {
                        DialogHelper.showLogoutDialog(context)
                    }

                    "VPN" -> {
                        context.startActivity(Intent(context, VPNConnectActivity::class.java))
                    }

                    "Android Local" -> {
                        context.startActivity(Intent(context, MainActivity::class.java))
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
