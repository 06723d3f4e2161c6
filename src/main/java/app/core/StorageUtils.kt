/*
 * Builds and creates the app's folders in shared storage, and loads images into ImageViews with
 * Glide. getAppDirectory picks a base PlayerData folder, and each subfolder getter appends its own
 * name to it. Every call therefore checks and creates the whole chain again. The Glide helpers
 * skip missing arguments and only print exceptions.
 */
package app.core

import android.content.Context
import android.os.Build
import android.os.Environment
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.velbevel.super4k.R
import java.io.File

object StorageUtils {
    fun getAppDirectory(): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30+ the app folder lives in the public Documents directory
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).path +
                File.separator + "PlayerData"
        } else {
            Environment.getExternalStorageDirectory().toString() + File.separator + "PlayerData"
        }.also { path ->
            val dir = File(path)
            // mkdir creates only the last path segment and its result is ignored. The path is
            // returned whether or not the folder exists.
            if (!dir.exists()) dir.mkdir()
        }
    }

    @JvmStatic
    fun getBackupFilePath(fileName: String?): String {
        // A null or empty name falls back to "backup.dev", giving PlayerData/BackUp/backup.dev.
        val name = fileName?.takeIf { it.isNotEmpty() } ?: "backup.dev"
        return getBackupDirectory() + File.separator + name
    }

    fun getBackupDirectory(): String {
        return (getAppDirectory() + File.separator + "BackUp").also { path ->
            val dir = File(path)
            if (!dir.exists()) dir.mkdir()
        }
    }

    @JvmStatic
    fun getRecordingDirectory(): String {
        return (getAppDirectory() + File.separator + "Recording").also { path ->
            val dir = File(path)
            if (!dir.exists()) dir.mkdir()
        }
    }

    @JvmStatic
    fun getVpnDirectory(): String {
        return (getAppDirectory() + File.separator + "VPN").also { path ->
            val dir = File(path)
            if (!dir.exists()) dir.mkdir()
        }
    }
    fun loadImage(context: Context?, imageUrl: String?, imageView: ImageView?) {
        try {
            // A null or empty URL also skips loading and leaves the view unchanged.
            if (context != null && !imageUrl.isNullOrEmpty() && imageView != null) {
                Glide.with(context)
                        .load(imageUrl)
                        .thumbnail(0.2f)
                        .into(imageView)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    fun showSorryImage(context: Context?, imageView: ImageView?) {
        if (context != null && imageView != null) {
            try {
                // Plays the bundled sorrygif drawable as an animated GIF.
                Glide.with(context)
                        .asGif()
                        .load(R.drawable.sorrygif)
                        .into(imageView)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
