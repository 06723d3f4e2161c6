/*
 * Observes a recording download and turns its events into RecordingState changes, notifications
 * and scheduled retries. onSubscribe prepares state and the ongoing notification, then starts
 * RecordingCountdown. onNext checks whether an output stream was opened and acts only while a
 * retry is already running: it gives up once retryCount reaches five, or else schedules a
 * DownloadRetryRunnable on the main thread after 10 seconds. onError reports failure. retryCount
 * is never changed here, so stopping at five depends on the runnable.
 */
package app.core

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import app.listeners.ToastUtils
import app.query.PrefsHolder
import com.velbevel.devplayer.activities.AppActivity
import com.velbevel.super4k.R
import androidx.core.app.NotificationCompat
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.FileOutputStream
import kotlin.jvm.internal.Ref

class RecordingSubscriber(
    private val context: Context,
    private val durationMillis: Long,
    private val outputStreamHolder: Ref.ObjectRef<FileOutputStream?>,
    private val fileNameHolder: Ref.ObjectRef<String?>,
    private val downloadingUrl: String
) : Observer<Any> {

    /**
     * Sets "recording_status" to true first; onNext reads the same key and treats false as
     * completed.
     */
    override fun onSubscribe(d: Disposable) {
        PrefsHolder.editor?.putBoolean("recording_status", true)
        PrefsHolder.editor?.apply()
        // A new recording starts from a clean state; a retry keeps its count and progress.
        if (!RecordingState.isRetrying) {
            RecordingState.recordingFinished = false
            RecordingState.isCompleted = false
            RecordingState.hasFailed = false
            RecordingState.downloadStarted = false
            RecordingState.retryCount = 0
            RecordingState.elapsedSeconds[0] = 1
        }
        // Cancel any existing notifications and timers
        RecordingState.notificationManager?.cancelAll()
        // Clears the previous status notification posted by showStatusNotification.
        RecordingState.activeNotificationManager?.cancelAll()

        if (!RecordingState.isRetrying) {
            ToastUtils.showToast("Recording Started", 2000, 1)
        }

        // The compat builder is created on every API level, so RecordingProgressTimer's non-null
        // need below API 26 holds after this call.
        RecordingState.notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        RecordingState.notificationBuilder = NotificationCompat.Builder(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_LOW
            val MY_CHANNEL_ID = "ksjadf87"
            val notificationChannel = NotificationChannel(MY_CHANNEL_ID, "Recording...", importance)

            // An indeterminate bar shows until the progress timer replaces this notification under
            // the same id 12345.
            RecordingState.notification = Notification.Builder(context)
                .setContentTitle("Recording")
                .setContentText("Recording...")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setChannelId(MY_CHANNEL_ID)
                .setProgress(100, 0, true)
                .build()

            RecordingState.notificationManager?.createNotificationChannel(notificationChannel)
            RecordingState.notificationManager?.notify(12345, RecordingState.notification)
        } else {
            RecordingState.notificationBuilder?.setContentTitle("Recording")
            RecordingState.notificationBuilder?.setProgress(100, 0, true)
            RecordingState.notificationBuilder?.setContentText("Recording...")
            RecordingState.notificationBuilder?.setSmallIcon(R.drawable.ic_record)
            RecordingState.notificationManager?.notify(
                12345,
                RecordingState.notificationBuilder?.build()
            )
        }

        // Cancelling the earlier countdown first stops a retry from leaving two timers polling
        // downloadStarted.
        RecordingState.recordingTimer?.cancel()
        RecordingState.recordingTimer = RecordingCountdown(durationMillis, context).start()
    }

    /**
     * The cast sits outside the try, so a non-Boolean item throws out of onNext instead of
     * reaching the catch below. The value is not otherwise used.
     */
    override fun onNext(file: Any) {
        file as Boolean
        try {
            // A non-null stream means a file was opened. The two branches differ only in the
            // custom toast and in the last DownloadRetryRunnable argument: 0 here, 1 when there is
            // no stream.
            if (outputStreamHolder.element != null) {
                // If the flag set in onSubscribe has since become false, the recording is reported
                // completed.
                val isAutoDownloadEnabled = PrefsHolder.prefs?.getBoolean("recording_status", true) ?: true
                if (!isAutoDownloadEnabled) {
                    RecordingState.showStatusNotification(RecordingState, context, "completed")
                } else {
                    val recordingState = RecordingState
                    // When no retry is running nothing happens here; the timers decide the result.
                    if (RecordingState.isRetrying) {
                        // With retryCount at 5 or more, retrying ends and failure is shown; at 4,
                        // another attempt is scheduled in 10 seconds.
                        if (RecordingState.retryCount >= 5) {
                            // All retry attempts failed, notify the user
                            CustomToast.makeCustomToast(
                                AppActivity.getAppContext(),
                                "failed",
                                3000,
                                3
                            ).show()
                            // Cancel retries and show failure notification
                            RecordingState.isRetrying = false
                            RecordingState.hasFailed = true
                            RecordingState.showStatusNotification(recordingState, context, "failed")
                        } else {
                            // Keep retrying
                            RecordingState.isRetrying = true

                            // Perform the retry action with a delay
                            Handler(Looper.getMainLooper()).postDelayed(
                                DownloadRetryRunnable(
                                    context,
                                    fileNameHolder,
                                    durationMillis,
                                    downloadingUrl,
                                    0
                                ),
                                10000
                            )
                        }
                    }
                }
            } else {
                val recordingState = RecordingState
                // Same retry rule as the branch above, without the custom toast.
                if (RecordingState.isRetrying) {
                    if (RecordingState.retryCount >= 5) {
                        // All retry attempts failed
                        // Cancel retries and show failure notification
                        RecordingState.isRetrying = false
                        RecordingState.hasFailed = true
                        RecordingState.showStatusNotification(recordingState, context, "failed")
                    } else {
                        // Keep retrying
                        RecordingState.isRetrying = true

                        // Perform the retry action with a delay
                        Handler(Looper.getMainLooper()).postDelayed(
                            DownloadRetryRunnable(
                                context,
                                fileNameHolder,
                                durationMillis,
                                downloadingUrl,
                                1
                            ),
                            10000
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception in either branch marks the recording failed and replaces progress with
            // the failure status.
            e.printStackTrace()
            // Mark the recording as failed on exception
            RecordingState.hasFailed = true
            RecordingState.showStatusNotification(RecordingState, context, "failed")
        }


    }

    /**
     * A stream error marks failure; showStatusNotification also stops the progress timer and
     * clears notifications.
     */
    override fun onError(e: Throwable) {
        e.printStackTrace()
        RecordingState.hasFailed = true
        RecordingState.showStatusNotification(RecordingState, context, "failed")
    }

    /**
     * Completion adds nothing; the final status comes from onNext, the timers or onError.
     */
    override fun onComplete() {
    }
}
