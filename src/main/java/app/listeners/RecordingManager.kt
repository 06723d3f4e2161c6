package app.listeners

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.core.StorageUtils
import app.prefs.MyPreferences
import app.query.AppPreferences
import com.velbevel.devplayer.activities.ImportM3uActivity
import com.velbevel.devplayer.activities.RecordingActivity
import com.velbevel.devplayer.activities.ShowExternalPlayerListActivity
import com.velbevel.ndplayer.models.FileModel
import com.velbevel.super4k.R
import java.io.File
import java.net.URL
import java.util.concurrent.Callable

/**
 * The background load behind three screens; for the two lists it fills the screen's list and emits whether
 * there is anything to show. For ShowExternalPlayerListActivity: the installed apps that open
 * videos (installedApps, filteredApps). For RecordingActivity: the files of the recording folder
 * (fileList), in the order of pref "videodetailsort" (0 name A-Z, 1 Z-A, 2 newest, 3 oldest).
 * For ImportM3uActivity: it downloads the playlist at pref "url", reports the size read so far
 * through onItemSelected, and emits the text ("" when it cannot be read).
 */
class RecordingManager private constructor(private val activity: Activity) : Callable<Any> {

    constructor(activity: ShowExternalPlayerListActivity) : this(activity as Activity)

    constructor(activity: RecordingActivity) : this(activity as Activity)

    constructor(activity: ImportM3uActivity) : this(activity as Activity)

    override fun call(): Any {
        val act = activity
        if (act is ImportM3uActivity) {
            val text = StringBuilder()
            try {
                URL(AppPreferences.prefs?.getString("url", "") ?: "").openStream().bufferedReader().use { reader ->
                    reader.lineSequence().forEachIndexed { index, line ->
                        text.append(line).append('\n')
                        if (index % 1000 == 0) {
                            act.onItemSelected(act.getString(R.string.downloading_file) + " " + text.length / 1024 + " KB")
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return ""
            }
            return text.toString()
        }
        if (act is ShowExternalPlayerListActivity) {
            val pm = act.packageManager
            val installed = pm.getInstalledApplications(0)
            act.installedApps = installed
            val probe = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("http://localhost/video.mp4"), "video/*")
            val videoApps = pm.queryIntentActivities(probe, 0).map { it.activityInfo.packageName }.toSet()
            val filtered = installed.filterTo(ArrayList()) { it.packageName in videoApps && it.packageName != act.packageName }
            act.filteredApps = filtered
            return filtered.isNotEmpty()
        }
        act as RecordingActivity
        val files = File(StorageUtils.getRecordingDirectory()).listFiles()?.filter { it.isFile } ?: emptyList()
        val sorted = when (MyPreferences.prefs?.getInt("videodetailsort", 0) ?: 0) {
            1 -> files.sortedByDescending { it.name.lowercase() }
            2 -> files.sortedByDescending { it.lastModified() }
            3 -> files.sortedBy { it.lastModified() }
            else -> files.sortedBy { it.name.lowercase() }
        }
        act.fileList = sorted.withIndex().mapTo(ArrayList()) { (i, f) -> FileModel(i, f.name, f.absolutePath) }
        return sorted.isNotEmpty()
    }
}
