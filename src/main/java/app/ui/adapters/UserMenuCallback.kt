package app.ui.adapters

import app.ui.callbacks.MenuActionCallback
import com.velbevel.devplayer.models.MultiUserDBModel

class UserMenuCallback(
        val adapter: MultiUserAdapter,
        val model: MultiUserDBModel) : MenuActionCallback {
    override fun onMenuItemSelected(itemId: Int) {
        when (itemId) {
            // Id 1 deletes by userid, and every other id, not just an edit id, opens editing.
            1 -> adapter.listener.deleteUser(model.userid)
            else -> adapter.listener.editUser(model)
        }
    }
}
