/*
 * Checks whether the app holds external storage read and write permissions and requests any that
 * are missing. Below API 23 it returns true without checking. Write access also counts as granted
 * when AppUtils.isWritePermissionNotNeeded() says so. It returns false when the context is not one
 * of the listed activities, after starting a request, or when an exception occurs. The user's
 * answer arrives later in that activity's permission result callback with request code 200, so
 * callers must check again then.
 */
package app.core

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.velbevel.devplayer.activities.BackUpActivity
import com.velbevel.devplayer.activities.DashboardActivity
import com.velbevel.devplayer.activities.StreamActivity
import com.velbevel.devplayer.player.StreamLivePlayerActivity
import com.velbevel.devplayer.player.myplayer.activities.IJKLivePlayerActivity
import com.velbevel.devplayer.vpn.activties.ConnectVpnActivity
import com.velbevel.devplayer.vpn.activties.ImportVpnActivity
import com.velbevel.devplayer.vpn.activties.VPNConnectActivity

/**
 * Stateless, and JvmStatic exposes the check to Java as a static method.
 */
object StoragePermission {
    @JvmStatic
    fun checkStoragePermission(context: Context): Boolean {
        try {
            // Permissions are granted at runtime only from API 23, so older devices return true
            // straight away.
            if (Build.VERSION.SDK_INT >= 23) {
                var activity: Activity? = null
                if (context is DashboardActivity) {
                    activity = context
                } else if (context is StreamActivity) {
                    activity = context
                } else if (context is StreamLivePlayerActivity) {
                    activity = context
                } else if (context is IJKLivePlayerActivity) {
                    activity = context
                } else if (context is ImportVpnActivity) {
                    activity = context
                } else if (context is BackUpActivity) {
                    activity = context
                } else if (context is VPNConnectActivity) {
                    activity = context
                } else if (context is ConnectVpnActivity) {
                    activity = context
                }
                // Any other Context, including an Application context, returns false without
                // asking for anything.
                if (activity == null) {
                    return false
                }
                val readExternalStorageResult = ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                val readExternalStorage = readExternalStorageResult == PackageManager.PERMISSION_GRANTED
                var writeExternalStorage = ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED
                // For example, if write is denied, read is granted and write is reported as not
                // needed, the list stays empty and the method returns true.
                if (!writeExternalStorage && AppUtils.isWritePermissionNotNeeded()) writeExternalStorage = true
                val permissionsRequired: MutableList<String> = ArrayList()
                if (!writeExternalStorage) permissionsRequired.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                if (!readExternalStorage) permissionsRequired.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                // The request is asynchronous, so this returns false at once instead of waiting
                // for the user's answer.
                if (!permissionsRequired.isEmpty()) {
                    activity.requestPermissions(
                        permissionsRequired.toTypedArray<String>(),
                        200
                    )
                    return false
                }
            }
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached only when an exception was thrown and printed.
        return false
    }
}
