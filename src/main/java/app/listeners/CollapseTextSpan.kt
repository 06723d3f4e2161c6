/*
 * Click handler for the tappable suffix in the series description; a tap puts the complete
 * description text back into the text view.
 */
package app.listeners

import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import com.velbevel.devplayer.activities.SeriesDetailActivity
import com.velbevel.super4k.R

class CollapseTextSpan(
    private val activity: SeriesDetailActivity,
    private val fullText: SpannableString
) : ClickableSpan() {

    override fun onClick(widget: View) {
        activity.findViewById<TextView>(R.id.tv_description)?.text = fullText
        // The movement method is set again so that clickable spans inside the restored text still
        // receive taps.
        activity.findViewById<TextView>(R.id.tv_description)?.movementMethod = LinkMovementMethod.getInstance()
    }
}
