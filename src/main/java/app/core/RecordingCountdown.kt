/*
 * Two CountDownTimers drive the recording notification. The outer timer ticks every second for a
 * fixed 20 seconds, whatever durationMillis is, and polls RecordingState.downloadStarted. Once the
 * flag is set, it cancels itself and starts RecordingProgressTimer for the full duration, stored
 * in RecordingState.progressTimer. If the 20 seconds pass first, a failure status is shown unless
 * a retry is running. The inner timer rewrites notification 12345 each second, using the manager
 * and builder that RecordingSubscriber.onSubscribe sets up.
 */
package app.core

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.CountDownTimer
import android.util.Log
import app.query.PrefsHolder
import com.velbevel.super4k.R

// Waits up to 20 seconds for the download to start
class RecordingCountdown(private val durationMillis: Long, private val context: Context) :
    CountDownTimer(20000, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        Log.e("onTick", "Testing:" + millisUntilFinished)

        if (RecordingState.downloadStarted) {
            Log.e("download started", "Testing:" + millisUntilFinished)

            // Cancelling from onTick also keeps onFinish from running, so a download seen as
            // started is not reported as failed here.
            cancel() // Stop the countdown
            RecordingState.progressTimer =
                RecordingProgressTimer(durationMillis, context).start() // Start progress timer
        }
    }

    override fun onFinish() {
        cancel() // Stop the countdown
        // During a retry the outcome is left to RecordingSubscriber. Otherwise failure shows when
        // it was flagged or the download never started within 20 seconds.
        if (!RecordingState.isRetrying) {
            // Cancel old notifications and show the new failure notification
            if (RecordingState.hasFailed || !RecordingState.downloadStarted) {
                RecordingState.showStatusNotification(RecordingState, context, "failed")
            }
        }
    }

    // Countdown class for the remaining duration
     class RecordingProgressTimer(private val durationMillis: Long, private val context: Context) :
        CountDownTimer(durationMillis, 1000) {

        override fun onTick(millisUntilFinished: Long) {
            // The count is read before the increment, and onSubscribe resets it to 1. So the first
            // tick shows 00:00:01 and the second 00:00:02. With durationMillis 90000 the total
            // reads 00:01:30.
            val elapsedSeconds = RecordingState.elapsedSeconds[0]
            RecordingState.elapsedSeconds[0] = RecordingState.elapsedSeconds[0] + 1

            // Update the notification with elapsed and total time
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val MY_CHANNEL_ID = "ksjadf87"

                RecordingState.notification = Notification.Builder(context)
                    .setContentTitle(
                        "Recording.. " + RecordingState.formatElapsedTime(elapsedSeconds) +
                                " - " + RecordingState.formatElapsedTime(durationMillis / 1000)
                    )
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setChannelId(MY_CHANNEL_ID)
                    .setSound(null, null)
                    .build()

                // Create the channel if not already created
                val importance = NotificationManager.IMPORTANCE_LOW
                val notificationChannel = NotificationChannel(
                    MY_CHANNEL_ID, "Recording...",
                    importance
                )
                RecordingState.notificationManager?.createNotificationChannel(notificationChannel)
                RecordingState.notificationManager?.notify(
                    12345,
                    RecordingState.notification
                )
            } else {
                // Below API 26 this needs notificationBuilder to be non-null; otherwise the !!
                // below throws.
                RecordingState.notificationBuilder?.setContentText("Recording..." + RecordingState.formatElapsedTime(elapsedSeconds) + " - " + RecordingState.formatElapsedTime(durationMillis / 1000))
                RecordingState.notificationManager?.notify(
                    12345,
                    RecordingState.notificationBuilder!!.build()
                )
            }
            // Completion flagged elsewhere stops the ongoing notification and this timer before
            // the duration ends.
            if (RecordingState.isCompleted) {
                // Recording is completed, stop the progress notification
                RecordingState.notificationManager?.cancelAll()
                RecordingState.progressTimer?.cancel()
            }
            // "processing" is written every tick, over whatever status is stored under this key.
            PrefsHolder.editor?.putString("recording_current_status", "processing")
            PrefsHolder.editor?.apply()
        }

        /**
         * The full duration clears all notifications, including a status one with id 456, and sets
         * recordingFinished.
         */
        override fun onFinish() {
            // Recording is completed
            RecordingState.notificationManager?.cancelAll()

            RecordingState.progressTimer?.cancel()
            RecordingState.recordingFinished = true
        }
    }
}
