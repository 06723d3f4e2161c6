package androidx.appcompat.widget

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import app.query.MultiUserDatabase
import app.velbetor.DebounceViewModel
import com.velbevel.devplayer.activities.MultiUserActivity
import com.velbevel.devplayer.activities.SplashActivity
import com.velbevel.devplayer.activities.WelcomeActivity
import com.velbevel.ndplayer.player.FilePlayerActivity
import com.velbevel.super4k.R

/**
 * The app's posted runnables, one kind per constructor: the splash hand-off, the auto-play
 * countdown, the file player's seek-overlay hide.
 */
class PostedRunnable private constructor(private val kind: Int, private val target: Any) : Runnable {

    constructor(activity: SplashActivity) : this(0, activity)

    constructor(model: DebounceViewModel) : this(1, model)

    constructor(activity: FilePlayerActivity) : this(2, activity)

    override fun run() {
        when (kind) {
            0 -> {
                // Saved users: the profile list. First run: the welcome screen, which offers the
                // M3U, Xtream and local logins.
                val activity = target as SplashActivity
                val next = if (MultiUserDatabase(activity).allUsers.isNotEmpty()) MultiUserActivity::class.java else WelcomeActivity::class.java
                activity.startActivity(Intent(activity, next))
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
            2 -> {
                // After a file-player seek: the offset is spent, the overlay hides.
                val activity = target as FilePlayerActivity
                activity.seekDelta = 0
                activity.findViewById<LinearLayout>(R.id.ll_seek_overlay)?.visibility = View.GONE
            }
        }
    }
}
