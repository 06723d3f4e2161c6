package androidx.appcompat.widget

import android.content.Intent
import android.os.Handler
import android.os.Looper
import app.velbetor.DebounceViewModel
import com.velbevel.devplayer.activities.SplashActivity

/**
 * The app's posted runnables, one kind per constructor: the splash hand-off, the auto-play
 * countdown.
 */
class d1_2 private constructor(private val kind: Int, private val target: Any) : Runnable {

    constructor(activity: SplashActivity) : this(0, activity)

    constructor(model: DebounceViewModel) : this(1, model)

    override fun run() {
        when (kind) {
            0 -> {
                // First run: the welcome screen, which offers the M3U, Xtream and local logins.
                val activity = target as SplashActivity
                activity.startActivity(
                    Intent().setClassName(activity, "com.velbevel.devplayer.activities.WelcomeActivity")
                )
                activity.finish()
            }
            1 -> {
                // One step of the countdown ring every 100 ms, up to 100. It stops once the view
                // model is cleared, which drops its timerRunnable.
                val model = target as DebounceViewModel
                if (model.timerRunnable !== this || model.pendingCount >= 100) return
                model.pendingCount++
                model.progress.postValue(model.pendingCount.toFloat())
                Handler(Looper.getMainLooper()).postDelayed(this, 100)
            }
        }
    }
}
