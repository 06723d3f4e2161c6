/*
 * Saves the movie player picked in PlayerSelectionActivity's spinner to shared preferences under
 * movie_player_name and Movie_player_package_name, and turns the spinner's first child white.
 */
package app.listeners

import android.graphics.Color
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import app.query.PrefsHolder
import com.velbevel.devplayer.activities.PlayerSelectionActivity

class MoviePlayerSelectionListener(
    private val activity: PlayerSelectionActivity
) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The cast to TextView throws on a null parent or another view type; the exception is only
        // logged and the preferences are still written.
        try {
            // changed text color
            val childView = parent?.getChildAt(0)
            (childView as TextView).setTextColor(Color.WHITE)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // position indexes playerModels directly, so that list must match the spinner's entries
        // one for one.
        val selectedItem = activity.playerModels[position]
        PrefsHolder.editor?.putString("movie_player_name", selectedItem.name)
        PrefsHolder.editor?.putString("Movie_player_package_name", selectedItem.packageName)
        PrefsHolder.editor?.apply()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        // called when nothing is selected
    }
}
