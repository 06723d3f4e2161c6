/*
 * Gives a button a focused and an unfocused look as its focus changes. On gaining focus the button
 * is widened to 102% over 150 ms and given the first drawable and white text. On losing focus its
 * horizontal and vertical scale go back to 1 over the same time, and it gets the second drawable
 * and accent-coloured text. Each animation is a fresh ObjectAnimator that sets the named property
 * on the button by reflection.
 */
package app.core

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import com.velbevel.super4k.R

class ButtonFocusListener(
    private var button: Button?,
    private var context: Context
) : View.OnFocusChangeListener {

    /**
     * Animates from the button's current horizontal scale to the given value, so repeated calls
     * with the same target end at the same size.
     */
    private fun animateScale(scaleX: Float) {
        ObjectAnimator.ofFloat(button, "scaleX", scaleX).run {
            duration = 150
            start()
        }
    }

    @SuppressLint("ResourceType")
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            // 1.02f widens by 2%; a 200 px wide button shows as about 204 px while focused.
            animateScale(1.02f)
            button?.background = ContextCompat.getDrawable(
                context, R.drawable.button1_drawable
            )
            button?.setTextColor(
                ContextCompat.getColor(
                    context, R.color.colorWhite
                )
            )
        } else {
            animateScale(1f)
            ObjectAnimator.ofFloat(button, "scaleY", 1f).run {
                duration = 150
                start()
            }
            if (hasFocus) {
                val f2 = if (hasFocus) 0.6f else 0.5f
                ObjectAnimator.ofFloat(
                    button,
                    "alpha",
                    f2
                ).run {
                    duration = 150
                    start()
                }
            }
            button?.background = ContextCompat.getDrawable(
                context, R.drawable.button2_drawable
            )
            button?.setTextColor(
                ContextCompat.getColor(
                    context, R.color.colorAccent
                )
            )
        }
    }
}
