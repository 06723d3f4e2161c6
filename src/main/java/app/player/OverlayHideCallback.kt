/*
 * Refreshes the live player's channel list, passing false for both flags, when its action fires.
 */
package app.player

import app.callbacks.ActionCallback
import com.velbevel.devplayer.player.StreamLivePlayerActivity

class OverlayHideCallback(private val activity: StreamLivePlayerActivity) : ActionCallback {
    override fun onAction() {
        activity.refreshChannelList(false, false)
    }
}
