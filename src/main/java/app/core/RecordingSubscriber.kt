package app.core

import ac.j_2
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
import java.io.FileOutputStream
import wa.c_2
import y.l_2
import ya.b_2

class RecordingSubscriber(
    private val context: Context,
    private val durationMillis: Long,
    private val outputStreamHolder: j_2<FileOutputStream?>,
    private val urlHolder: j_2<String?>,
    private val type: String
) : c_2 {

    override fun a(d: b_2) {
        PrefsHolder.editor?.putBoolean("recording_status", true)
        PrefsHolder.editor?.apply()
        val context = context
        val durationMillis = durationMillis
        // Cancel any existing notifications and timers
        RecordingState.notificationManager?.cancelAll()
        RecordingState.activeNotificationManager?.cancelAll()

        if (!RecordingState.isRetrying) {
            ToastUtils.showToast("Recording Started", 2000, 1)
        }

        RecordingState.notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        RecordingState.notificationBuilder = l_2(context, null)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_LOW
            val MY_CHANNEL_ID = "ksjadf87"
            val notificationChannel = NotificationChannel(MY_CHANNEL_ID, "Recording...", importance)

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
            RecordingState.notificationBuilder?.d("Recording")
            RecordingState.notificationBuilder?.l = 100
            RecordingState.notificationBuilder?.m = 0
            RecordingState.notificationBuilder?.n = true
            RecordingState.notificationBuilder?.c("Recording...")
            RecordingState.notificationBuilder?.t?.icon = R.drawable.ic_record
            RecordingState.notificationManager?.notify(
                12345,
                RecordingState.notificationBuilder?.a()
            )
        }

        RecordingState.recordingTimer?.cancel()
        RecordingState.recordingTimer = RecordingCountdown(durationMillis, context).start()
    }

    override fun onNext(file: Any) {
        file as Boolean
        try {
            if (outputStreamHolder.a != null) {
                val isAutoDownloadEnabled = PrefsHolder.prefs?.getBoolean("recording_status", true) ?: true
                if (!isAutoDownloadEnabled) {
                    RecordingState.showStatusNotification(RecordingState, context, "completed")
                } else {
                    val recordingState = RecordingState
                    if (RecordingState.isRetrying) {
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
                                    urlHolder,
                                    durationMillis,
                                    type,
                                    0
                                ),
                                10000
                            )
                        }
                    }
                }
            } else {
                val recordingState = RecordingState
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
                                urlHolder,
                                durationMillis,
                                type,
                                1
                            ),
                            10000
                        )
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Mark the recording as failed on exception
            RecordingState.hasFailed = true
            RecordingState.showStatusNotification(RecordingState, context, "failed")
        }


    }

    override fun onError(e: Throwable) {
        e.printStackTrace()
    }

    override fun onComplete() {
    }
}
