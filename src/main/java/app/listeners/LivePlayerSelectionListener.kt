/*
 * Saves the live player picked in PlayerSelectionActivity's spinner to shared preferences under
 * live_player_name and live_player_package_name, and turns the spinner's first child white.
 */
package app.listeners

import android.graphics.Color
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import app.query.PrefsHolder
import com.velbevel.devplayer.activities.PlayerSelectionActivity

class LivePlayerSelectionListener(
    private val activity: PlayerSelectionActivity
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // A null parent or a first child that is not a TextView throws on the cast; the error is
        // only logged, so saving still happens.
        try {
            // changed text color
            val childView = parent?.getChildAt(0)
            (childView as TextView).setTextColor(Color.WHITE)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // position indexes playerModels directly, so that list must follow the spinner adapter's
        // order.
        val selectedItem = activity.playerModels[position]
        PrefsHolder.editor?.putString("live_player_name", selectedItem.name)
        PrefsHolder.editor?.putString("live_player_package_name", selectedItem.packageName)
        PrefsHolder.editor?.apply()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        // called when nothing is selected
    }
}
