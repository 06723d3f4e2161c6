package com.velbevel.devplayer.utils.fabbutton

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * A round button with a progress ring around it (the auto-play countdown). The ring is drawn by
 * [circleImageView]; [setProgress] takes 0..100.
 */
class FabButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    val circleImageView = CircleImageView(context)

    init {
        addView(circleImageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setProgress(progress: Float) {
        circleImageView.progress = progress
    }

    /** The circle and its progress ring. */
    class CircleImageView(context: Context) : View(context) {
        var progressShown = false
            set(value) { field = value; invalidate() }
        var progressStart = 0f
        var progressEnd = 100f
        var progress = 0f
            set(value) { field = value.coerceIn(0f, 100f); invalidate() }
        val progressAnimator: ValueAnimator = ValueAnimator().apply {
            duration = 1000
            addUpdateListener { progress = it.animatedValue as Float }
        }
        private var showShadow = true
        private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.DKGRAY }
        private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = 8f
        }
        private val ringBounds = RectF()

        fun setShowShadow(show: Boolean) {
            showShadow = show
            if (!show) elevation = 0f
            invalidate()
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            val radius = minOf(width, height) / 2f
            canvas.drawCircle(width / 2f, height / 2f, radius - ringPaint.strokeWidth, circlePaint)
            if (progressShown) {
                val half = ringPaint.strokeWidth / 2
                ringBounds.set(width / 2f - radius + half, height / 2f - radius + half, width / 2f + radius - half, height / 2f + radius - half)
                canvas.drawArc(ringBounds, -90f, 360f * progress / 100f, false, ringPaint)
            }
        }
    }
}
