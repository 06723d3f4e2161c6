package tasks

import android.app.Activity
import android.os.AsyncTask
import android.widget.Toast
import app.vpn.callbacks.ImportCallback
import java.io.File
import java.net.URL
import java.util.zip.ZipInputStream

/**
 * Downloads a certificate zip from the URL given to execute() into destinationPath, and unzips its
 * files into the folder of the same name without ".zip" (VPN/vpncertificate). The callback gets
 * that folder, or the failure's message, which is also shown in a toast.
 */
class CertificateDownloadTask(
    val destinationPath: String,
    val activity: Activity,
    val callback: ImportCallback
) : AsyncTask<String, Void, String?>() {
    var error: String? = null

    override fun doInBackground(vararg params: String): String? {
        return try {
            val zip = File(destinationPath)
            URL(params[0]).openStream().use { input -> zip.outputStream().use { input.copyTo(it) } }
            val folder = File(destinationPath.removeSuffix(".zip"))
            folder.mkdirs()
            ZipInputStream(zip.inputStream()).use { zis ->
                var entry = zis.nextEntry
                while (entry != null) {
                    if (!entry.isDirectory) {
                        File(folder, File(entry.name).name).outputStream().use { zis.copyTo(it) }
                    }
                    entry = zis.nextEntry
                }
            }
            folder.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
            error = e.toString()
            null
        }
    }

    override fun onPostExecute(result: String?) {
        if (result != null) {
            callback.onImported(result)
        } else {
            Toast.makeText(activity, error, Toast.LENGTH_LONG).show()
            callback.onImportFailed(error)
        }
    }
}
