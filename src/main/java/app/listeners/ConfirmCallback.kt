/*
 * Action listener whose completion callback does nothing.
 */
package app.listeners

import app.callbacks.ActionListener

class ConfirmCallback : ActionListener {
    override fun onActionComplete() {
    }
}
