package vpn.adapter

import interfaces.MenuActionCallback

/**
 * Ignores every selected position, for callers that require a callback.
 */
class EmptyItemListener :
    MenuActionCallback {
    override fun onItemSelected(position: Int) {}
}
