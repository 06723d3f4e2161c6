/*
 * Implements StreamAdapter.StreamListener with click, fragment-action and list-update callbacks
 * that all do nothing.
 */
package app.listeners

import app.ui.adapters.StreamAdapter
import com.velbevel.devplayer.models.StreamDataModel

class StreamCallbacks : StreamAdapter.StreamListener {
    override fun onStreamClick(model: StreamDataModel) {

    }

    override fun onFragmentAction(action: Int) {
    }
    override fun onListUpdated(type: String?) {
    }
}
