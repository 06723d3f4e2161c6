/*
 * Selects the chosen category on CatchUpActivity and then dismisses the dialog in which the choice
 * was made.
 */
package app.listeners

import android.app.Dialog
import app.callbacks.ItemActionListener
import com.velbevel.devplayer.activities.CatchUpActivity

class TypeSelectionCallback(
    private val activity: CatchUpActivity,
    private val dialog: Dialog
) : ItemActionListener {

    override fun onItemSelected(type: String) {
        activity.selectCategory(type)
        dialog.dismiss()
    }
}
