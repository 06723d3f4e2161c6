/*
 * Downloads an HTTP stream into a file for a fixed time, run as a Callable that returns true after
 * a completed download and false on a non-200 reply or any exception. The path, file name and
 * output stream are passed in Ref boxes, so values chosen here stay visible to the caller after
 * call returns. RecordingState is shared with other code: isRetrying decides whether an existing
 * file is appended to or given a new name. The recording_status preference records failure as true
 * and completion as false.
 */
package app.core

import android.os.Environment
import android.util.Log
import app.query.PrefsHolder
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Callable
import kotlin.jvm.internal.Ref

class StreamRecorder(
    val url: String,
    val path: Ref.ObjectRef<String?>,
    val fileName: Ref.ObjectRef<String?>,
    val outputFile: Ref.ObjectRef<FileOutputStream?>,
    val durationMillis: Long
) : Callable<Boolean> {

    override fun call(): Boolean {
        var activeConnection: HttpURLConnection? = null
        return try {
            val connection = URL(url).openConnection() as HttpURLConnection
            activeConnection = connection
            connection.apply {
                requestMethod = "GET"
                useCaches = false
                connect()
            }

            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                // With no path set, a Recording folder under external storage is created and used.
                if (path.element.isNullOrEmpty()) {
                    val dir = File(
                        Environment.getExternalStorageDirectory(), "Recording"
                    ).apply { if (!exists()) mkdirs() }
                    path.element = dir.absolutePath
                }

                var currentFilePath = "${path.element}/${fileName.element}"
                var currentOutputFile = File(currentFilePath)

                // Handle existing file
                if (currentOutputFile.exists() && !RecordingState.isRetrying) {
                    // A first attempt never overwrites: an existing name gets a yyyyMMddHHmmss
                    // timestamp and an underscore in front. On a retry the same file is reopened
                    // in append mode, so the recording continues.
                    val timeStamp = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date())
                    val newFileName = "${timeStamp}_${fileName.element}"
                    fileName.element = newFileName
                    currentOutputFile = File("${path.element}/${fileName.element}")
                    currentFilePath = currentOutputFile.toString()
                }

                outputFile.element = FileOutputStream(currentFilePath, true)
                val output = BufferedOutputStream(outputFile.element as OutputStream)
                val input = BufferedInputStream(connection.inputStream)

                val buffer = ByteArray(1024)
                var bytesRead: Int
                val endTime = System.currentTimeMillis() + durationMillis

                try {
                    RecordingState.downloadStarted = true // Mark the download as started
                    // The loop ends at end of stream, once durationMillis has passed, or when
                    // recordingFinished is set. A buffer already read when the time limit or the
                    // stop flag ends the loop is not written.
                    while (input.read(buffer).also { bytesRead = it } != -1 &&
                        System.currentTimeMillis() < endTime && RecordingState.recordingFinished.not()) {
                        // Each buffer that arrives resets the retry count and clears the retry
                        // flag.
                        RecordingState.retryCount=0
                        RecordingState.isRetrying=false
                        output.write(buffer, 0, bytesRead)
                    }
                } finally {
                    try {
                        output.close()
                    } finally {
                        input.close()
                    }
                }
                // A download that ran its course is done: the subscriber then saves "completed".
                PrefsHolder.editor?.putBoolean("recording_status", false)
                PrefsHolder.editor?.apply()
                true
            } else {
                Log.e("Recording", "Server returned HTTP ${connection.responseCode} ${connection.responseMessage}")
                PrefsHolder.editor?.putBoolean("recording_status", true)
                PrefsHolder.editor?.apply()
                false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Marks the next attempt as a retry so that it appends to the same file.
            RecordingState.isRetrying = true
            RecordingState.downloadStarted = false
            PrefsHolder.editor?.putBoolean("recording_status", true)
            PrefsHolder.editor?.apply()
            false
        } finally {
            activeConnection?.disconnect()
        }
    }
}
