package androidx.appcompat.widget

import android.content.Intent
import com.velbevel.devplayer.activities.SplashActivity

/**
 * The app's posted runnables, one kind per constructor: the splash hand-off.
 */
class d1_2 private constructor(private val kind: Int, private val target: Any) : Runnable {

    constructor(activity: SplashActivity) : this(0, activity)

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
        }
    }
}
