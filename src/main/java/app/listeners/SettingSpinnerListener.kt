/*
 * On every spinner selection, this turns the shown item's text white and saves the spinner's
 * selected item text as the "epg_time_shift" preference through PrefsHolder.editor. The value is
 * read from the view with id R.id.spinner, not from the parent passed in.
 */
package app.listeners

import android.graphics.Color
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView
import app.query.PrefsHolder
import com.velbevel.devplayer.activities.SettingActivity
import com.velbevel.super4k.R

class SettingSpinnerListener(val activity: SettingActivity) : AdapterView.OnItemSelectedListener {
    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        try {
            // A null parent, or a first child that is not a TextView, makes the cast throw. That
            // is caught below, and the preference is still saved.
            val text = parent?.getChildAt(0) as TextView
            text.setTextColor(Color.WHITE)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val spinner = activity.findViewById<Spinner>(R.id.spinner)
        // If the spinner is not found, the string "null" is stored.
        val timeIn = spinner?.selectedItem.toString()
        PrefsHolder.editor?.putString("epg_time_shift", timeIn)
        // apply writes asynchronously.
        PrefsHolder.editor?.apply()
    }
}
