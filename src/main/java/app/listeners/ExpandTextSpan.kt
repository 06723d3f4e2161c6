/*
 * Click handler that replaces the series description with the visible part plus an accent-coloured
 * "show less" suffix. A tap on that suffix goes to a CollapseTextSpan, which puts the full text
 * back.
 */
package app.listeners

import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import com.velbevel.devplayer.activities.SeriesDetailActivity
import com.velbevel.super4k.R

class ExpandTextSpan(
    private val visibleText: String,
    private val activity: SeriesDetailActivity,
    private val fullText: SpannableString
) : ClickableSpan() {

    override fun onClick(widget: View) {
        val collapsed = SpannableString(visibleText + "show less")
        val collapseSpan = CollapseTextSpan(activity, fullText)
        val typedValue = TypedValue()
        // With resolveRefs true, references are followed to the end, so data holds the final
        // accent colour value.
        activity.theme.resolveAttribute(R.attr.colorAccent, typedValue, true)
        val color = typedValue.data
        // Both spans cover only the suffix: for a visibleText of 10 characters they run from 10 to
        // 19, the nine characters of "show less".
        collapsed.setSpan(collapseSpan, visibleText.length, collapsed.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        collapsed.setSpan(ForegroundColorSpan(color), visibleText.length, collapsed.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        activity.findViewById<TextView>(R.id.tv_description)?.text = collapsed
        activity.findViewById<TextView>(R.id.tv_description)?.movementMethod = LinkMovementMethod.getInstance()
    }
}
