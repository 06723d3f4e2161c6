/*
 * Implements ActionListener with an onActionComplete that does nothing.
 */
package app.listeners

import app.callbacks.ActionListener

class EmptyCallback : ActionListener {
    override fun onActionComplete() {

    }

}
