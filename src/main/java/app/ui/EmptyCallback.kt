/*
 * An ActionListener whose completion callback does nothing, for callers that need no follow-up.
 */
package app.ui

import app.callbacks.ActionListener

class EmptyCallback : ActionListener {
    override fun onActionComplete() {}
}
