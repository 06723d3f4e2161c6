/*
 * Holds process-wide mutable state for one recording, shared by RecordingSubscriber,
 * RecordingCountdown and its progress timer. The timers read downloadStarted, hasFailed,
 * isRetrying and isCompleted to choose between progress output and failure. The notification
 * fields hold the manager and builders behind the progress notification, id 12345.
 * showStatusNotification ends progress output, saves a status to preferences and posts a status
 * notification with id 456.
 */
package app.core

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.CountDownTimer
import app.listeners.ToastUtils
import app.query.PrefsHolder
import com.velbevel.super4k.R
import androidx.core.app.NotificationCompat

object RecordingState {
    @JvmField
    var hasFailed: Boolean = false

    @JvmField
    var isRetrying: Boolean = false

    @JvmField
    var downloadStarted: Boolean = false

    @JvmField
    var retryCount: Int = 0

    @JvmField
    var recordingFinished: Boolean = false

    @JvmField
    var notificationManager: NotificationManager? = null

    /**
     * Remembers the manager that posted the latest status notification, so onSubscribe can clear
     * it when the next recording starts.
     */
    @JvmField
    var activeNotificationManager: NotificationManager? = null

    @JvmField
    var notification: Notification? = null

    @JvmField
    var notificationBuilder: NotificationCompat.Builder? = null

    @JvmField
    var statusBuilder: NotificationCompat.Builder? = null

    @JvmField
    var recordingTimer: CountDownTimer? = null

    @JvmField
    var progressTimer: CountDownTimer? = null

    @JvmField
    var isCompleted: Boolean = false

    /**
     * A single-element array, so the progress timer can increment it in place; a new recording
     * resets it to 1.
     */
    @JvmField
    val elapsedSeconds: LongArray = longArrayOf(1)


    /**
     * Clears every notification of the app and stops the progress timer first, so the status
     * replaces the progress display. Only "completed", "stopped" and "failed" set text and save a
     * status, and "completed" also sets isCompleted. Any other value posts a notification with
     * just the title. Toasts are skipped while a retry is running.
     */
    fun showStatusNotification(recordingState: RecordingState, context: Context, type: String) {
        recordingState.notificationManager?.cancelAll()
        recordingState.progressTimer?.cancel()

        // Initialize status builder
        val statusChannelId = "recording_status"
        // On API 26+ the channel has to exist before posting; creating it again with the same id
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                NotificationChannel(statusChannelId, "Recording status", NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        statusBuilder = NotificationCompat.Builder(context, statusChannelId)
        statusBuilder?.setSmallIcon(R.mipmap.ic_launcher)
        statusBuilder?.setContentTitle("Live Recording")

        // Update notification based on status type
        when (type) {
            "completed" -> {
                recordingState.saveRecordingStatus("completed")
                recordingState.isCompleted = true
                statusBuilder?.setContentText("Download Completed")
                if (!recordingState.isRetrying) {
                    ToastUtils.showToast("Download Completed", 2000, 1)
                }
            }

            "stopped" -> {
                recordingState.saveRecordingStatus("stopped")

                statusBuilder?.setContentText("Downloading Stopped")
                if (!recordingState.isRetrying) {
                    ToastUtils.showToast("Downloading Stopped", 3000, 3)
                }
            }

            "failed" -> {
                recordingState.saveRecordingStatus("failed")
                statusBuilder?.setContentText("Download Failed")
                if (!recordingState.isRetrying) {
                    ToastUtils.showToast("Downloading Failed", 3000, 3)
                }
            }
        }

        // Send notification
        val notificationManager: NotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        recordingState.activeNotificationManager = notificationManager
        notificationManager.notify(456, statusBuilder?.build())
    }

    /**
     * Splits a second count into hours, minutes and seconds, each padded to two digits. For
     * example, 3725 gives 1, 2 and 5, shown as "01:02:05". Hours above 99 print with more digits.
     */
    fun formatElapsedTime(seconds: Long): String {
        val hours: Long = seconds / 3600
        val minutes: Long = (seconds % 3600) / 60
        val secs: Long = seconds % 60
        return String.format("%02d:%02d:%02d", hours, minutes, secs)
    }

     /**
      * Uses the same key the progress timer sets to "processing"; apply() writes in the
      * background.
      */
     fun saveRecordingStatus(status: String) {
        PrefsHolder.editor?.putString("recording_current_status", status)
        PrefsHolder.editor?.apply()
    }
}
