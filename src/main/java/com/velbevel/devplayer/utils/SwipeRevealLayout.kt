package com.velbevel.devplayer.utils

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * A row whose front view (the last child) slides sideways to reveal the actions behind it. A
 * horizontal drag moves it by up to the width of the back view; letting go opens it fully or
 * closes it, whichever is nearer. Dragging can be switched off.
 */
class SwipeRevealLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private var swipeEnabled = true
    private var downX = 0f
    private var startOffset = 0f

    fun setSwipeEnabled(enabled: Boolean) {
        swipeEnabled = enabled
        if (!enabled) close()
    }

    private val front get() = if (childCount > 0) getChildAt(childCount - 1) else null
    private val maxOffset get() = if (childCount > 1) getChildAt(0).width.toFloat() else 0f

    fun close() {
        front?.translationX = 0f
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!swipeEnabled) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> { downX = ev.x; startOffset = front?.translationX ?: 0f }
            MotionEvent.ACTION_MOVE -> if (Math.abs(ev.x - downX) > 16) return true
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!swipeEnabled) return super.onTouchEvent(event)
        val view = front ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> view.translationX = (startOffset + event.x - downX).coerceIn(-maxOffset, 0f)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                view.translationX = if (-view.translationX > maxOffset / 2) -maxOffset else 0f
        }
        return true
    }
}
