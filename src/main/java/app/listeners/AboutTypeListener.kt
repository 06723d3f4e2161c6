/*
 * Forwards each selected item type string unchanged to the about screen's onItemClicked handler.
 */
package app.listeners

import app.callbacks.ItemActionListener
import com.velbevel.devplayer.activities.AboutActivity

class AboutTypeListener(private val activity: AboutActivity) : ItemActionListener {
    override fun onItemSelected(itemType: String) {
        activity.onItemClicked(itemType)
    }
}
