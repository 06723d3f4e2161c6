package controller

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import com.velbevel.super4k.R

/**
 * The on-screen controls of an IJK player screen: the activity's `controls` panel, shown on
 * request and hidden again after a timeout (never while alwaysShow is set).
 */
class PlayerController(private val activity: Activity, private val alwaysShow: Boolean) {
    private val handler = Handler(Looper.getMainLooper())
    private val hideAction = Runnable { hide() }

    val isShowing: Boolean
        get() = activity.findViewById<View?>(R.id.controls)?.visibility == View.VISIBLE

    fun show(timeoutMs: Long) {
        activity.findViewById<View?>(R.id.controls)?.visibility = View.VISIBLE
        handler.removeCallbacks(hideAction)
        if (!alwaysShow && timeoutMs > 0) handler.postDelayed(hideAction, timeoutMs)
    }

    fun hide() {
        handler.removeCallbacks(hideAction)
        if (!alwaysShow) activity.findViewById<View?>(R.id.controls)?.visibility = View.GONE
    }
}
