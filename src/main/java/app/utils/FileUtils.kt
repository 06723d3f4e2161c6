package app.utils

import java.io.File
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Sizes and dates of local folders, for the folder information dialog.
 */
object FileUtils {
    /** The size in bytes of every file under the folder. */
    @JvmStatic
    fun getFolderSize(folder: File): Long {
        if (folder.isFile) return folder.length()
        return folder.listFiles()?.sumOf { getFolderSize(it) } ?: 0L
    }

    /** A byte count in the largest unit that keeps it at 1 or more, e.g. 2048 gives "2 KB". */
    @JvmStatic
    fun formatSize(size: Long): String {
        if (size <= 0) return "0 B"
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        val group = (Math.log10(size.toDouble()) / Math.log10(1024.0)).toInt().coerceAtMost(units.size - 1)
        return DecimalFormat("#,##0.#").format(size / Math.pow(1024.0, group.toDouble())) + " " + units[group]
    }

    /** When the file or folder at the path last changed, as "dd MMM yyyy hh:mm a". */
    @JvmStatic
    fun getLastModified(path: String?): String =
        SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.getDefault()).format(Date(File(path ?: "").lastModified()))
}
