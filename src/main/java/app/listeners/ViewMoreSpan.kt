/*
 * This handles taps on the "view more" text of tv_description. A tap replaces the description with
 * the full text followed by "show less". That new text carries its own clickable span, which puts
 * back the truncated spannable this span was created with. Since that truncated spannable still
 * contains this span, the two texts can be toggled any number of times. Each switch sets
 * LinkMovementMethod again so the new spans receive taps.
 */
package app.listeners

import android.annotation.SuppressLint
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.velbevel.devplayer.activities.MovieDetailActivity
import com.velbevel.super4k.R

class ViewMoreSpan (
    val text: String,
    val activity: MovieDetailActivity,
    val spannable: SpannableString,
) : ClickableSpan() {
    @SuppressLint("ResourceAsColor")
    override fun onClick(textView: View) {
        // No separator is added, so "show less" follows the last character of the text directly.
        val fullText = text + "show less"

        val spannable1 = SpannableString(fullText)
        // The span runs from text.length to the end, which covers exactly the nine characters of
        // "show less".
        spannable1.setSpan(
            object : ClickableSpan() {
                override fun onClick(textView: View) {
                    activity.findViewById<TextView>(R.id.tv_description)?.text =
                        spannable
                    activity.findViewById<TextView>(R.id.tv_description)?.movementMethod =
                        LinkMovementMethod.getInstance()
                }
            },
            text.length,
            fullText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable1.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(activity, R.color.colorAccent)),
            text.length,
            fullText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Setting the text replaces the truncated spannable on screen. That spannable is still
        // held in the spannable field for the way back.
        activity.findViewById<TextView>(R.id.tv_description)?.text = spannable1
        activity.findViewById<TextView>(R.id.tv_description)?.movementMethod =
            LinkMovementMethod.getInstance()
    }
}
