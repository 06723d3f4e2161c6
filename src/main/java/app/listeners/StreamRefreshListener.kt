/*
 * Reloads the stream screen's streams each time the refresh action fires.
 */
package app.listeners

import app.callbacks.ActionCallback
import com.velbevel.devplayer.activities.StreamActivity

class StreamRefreshListener(private val activity: StreamActivity) : ActionCallback {
    override fun onAction() {
        activity.loadStreams()
    }
}
