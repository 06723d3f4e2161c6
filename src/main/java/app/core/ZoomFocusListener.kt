package app.core

import android.app.Activity
import android.view.View

/** Enlarges a view to the given scale while it has the focus, and restores it when it loses it. */
class ZoomFocusListener(private val view: View?, private val activity: Activity, private val scale: Float) :
    View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        val target = view ?: v
        val s = if (hasFocus) scale else 1f
        target.animate().scaleX(s).scaleY(s).setDuration(150).start()
    }
}
