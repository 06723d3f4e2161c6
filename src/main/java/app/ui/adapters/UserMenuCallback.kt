/*
 * Routes a profile row's menu choice to the adapter's MultiUserCallback: item id 1 deletes the
 * profile by its user id, and every other id opens it for editing.
 */
package app.ui.adapters

import app.callbacks.MenuActionCallback
import com.velbevel.devplayer.models.MultiUserDBModel

class UserMenuCallback(
        val adapter: MultiUserAdapter,
        val model: MultiUserDBModel) : MenuActionCallback {
    override fun onMenuAction(itemId: Int) {
        when (itemId) {
            1 -> adapter.listener.deleteProfile(model.userid)
            else -> adapter.listener.editProfile(model)
        }
    }
}
