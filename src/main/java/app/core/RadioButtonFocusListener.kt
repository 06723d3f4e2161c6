package app.core

import android.animation.ObjectAnimator
import android.view.View
import android.widget.RadioButton

/**
 * Grows the radio button to the given factor while it has focus and shrinks it back to 1 when
 * focus leaves, as ButtonFocusListener does for buttons.
 */
class RadioButtonFocusListener(
    private var radioButton: RadioButton?,
    private var scale: Float
) : View.OnFocusChangeListener {

    private fun animateScale(factor: Float) {
        ObjectAnimator.ofFloat(radioButton, "scaleX", factor).run {
            duration = 150
            start()
        }
        ObjectAnimator.ofFloat(radioButton, "scaleY", factor).run {
            duration = 150
            start()
        }
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        animateScale(if (hasFocus) scale else 1f)
    }
}
