/*
 * Implements MenuActionCallback by ignoring every menu action.
 */
package vpn.adapter

import app.callbacks.MenuActionCallback

class EmptyItemListener :
    MenuActionCallback {
    override fun onMenuAction(action: Int) {}
}
