/*
 * Builds a toast whose view is inflated from a custom layout, with an icon and background picked
 * from a numeric type. makeCustomToast creates the instance, inflates and styles the layout, sets
 * the message and duration, then stores the view both as the toast's view and in currentView. The
 * setText overrides depend on currentView to find the text view, so they only work on instances
 * built by makeCustomToast; an instance built with the constructor throws on setText.
 */
package app.core

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.velbevel.super4k.R

class CustomToast(val context: Context) : Toast(context) {

    /**
     * Holds the inflated layout so setText can reach its text view later; stays null until
     * makeCustomToast assigns it.
     */
    var currentView: View? = null


    /**
     * Resolves the resource to a string and hands it to the CharSequence overload, so the same
     * currentView rule applies.
     */
    override fun setText(resId: Int) {
        val textToDisplay = context.getString(resId)
        setText(textToDisplay)
    }

    override fun setText(sequence: CharSequence) {
        // A null currentView means the toast did not come from makeCustomToast.
        val view = currentView ?: throw RuntimeException("This Toast was not created with Toast.makeText()")
        val textView = view.findViewById<View>(R.id.text) as TextView
        textView.text = sequence
    }

    companion object {
        @JvmStatic
        fun makeCustomToast(
            context: Context,
            message: String?,
            duration: Int,
            type: Int
        ): CustomToast {
            val customToast = CustomToast(context)
            val inflater = context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
            ) as LayoutInflater
            // With a null parent, the layout is inflated as a detached view.
            val view: View = inflater.inflate(R.layout.custom_toast_container, null)
            val imageView: ImageView = view.findViewById<View>(R.id.icon) as ImageView
            val textView: TextView = view.findViewById<View>(R.id.text) as TextView
            // type: 1 success, 2 warning, 3 error, anything else info
            if (type == 1) {
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_right_tick))
                view.background = (ContextCompat.getDrawable(context, R.drawable.custom_toast_success_background))
            } else if (type == 2) {
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_alert))
                view.background = (ContextCompat.getDrawable(context, R.drawable.custom_toast_warn_background))
            } else if (type == 3) {
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_error))
                view.background = (ContextCompat.getDrawable(context, R.drawable.custom_toast_error_background))
            } else {
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_information))
                view.background = (ContextCompat.getDrawable(context, R.drawable.custom_toast_info_background))
            }
            textView.text = message
            customToast.duration = duration
            customToast.view = view
            // Kept separately so the setText overrides can find the text view inside the inflated
            // layout.
            customToast.currentView = view
            return customToast
        }
    }


}
