/*
 * Toggles an EPG description between its shortened and full forms. EpgDialogAdapter attaches this
 * span to the trailing "view more" of the shortened text. A click replaces that text with the full
 * description plus "show less", whose own span restores the original shortened spannable. Because
 * that spannable still carries this span, the two states can alternate any number of times.
 */
package app.ui.adapters

import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.velbevel.super4k.R

class ShowMoreSpan (private val fullText: String, private val adapter: EpgDialogAdapter, private val holder: EpgDialogAdapter.EpgDialogHolder, private val spannable: SpannableString):ClickableSpan() {
    override fun onClick(textView: View) {
        val spannableStringShowMore = SpannableString("${fullText}show less")
        // Both spans cover only the trailing "show less", from fullText.length to the end, so the
        // description itself stays plain and unclickable.
        spannableStringShowMore.setSpan(
            object : ClickableSpan() {
                override fun onClick(view: View) {
                    holder.descriptionView.text = spannable
                    holder.descriptionView.movementMethod =
                        LinkMovementMethod.getInstance()
                }
            },
            fullText.length,
            spannableStringShowMore.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableStringShowMore.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(adapter.context, R.color.colorAccent)),
            fullText.length,
            spannableStringShowMore.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        holder.descriptionView.text = spannableStringShowMore
        // Setting LinkMovementMethod again keeps the newly set clickable span responsive to taps.
        holder.descriptionView.movementMethod =
            LinkMovementMethod.getInstance()
    }
}
