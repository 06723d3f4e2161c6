/*
 * Reloads the stream fragment's category streams when the action fires.
 */
package app.ui

import app.callbacks.ActionCallback

class HandlerRefreshCallback(private val fragment: StreamFragment) : ActionCallback {
    override fun onAction() {
        StreamFragment.Companion
        fragment.loadCategoryStreams()
    }
}
