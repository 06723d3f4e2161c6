package app.player

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.callbacks.ClearCallback
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.player.StreamLivePlayerActivity
import com.velbevel.super4k.R

/**
 * Bound to one stream: zapping plays that stream. The overlay reads activity.channelLockedText when it
 * is shown, not when the callback is built.
 */
class ChannelZapCallback(
    private val activity: StreamLivePlayerActivity,
    private val model: StreamDataModel
) : ClearCallback {
    override fun onConfirm() {
        activity.findAndPlayChannel(model)
    }

    override fun onCancel() {
        (activity.findCachedViewById(R.id.tv_channel_zapping) as TextView?)?.text = activity.channelLockedText
        (activity.findCachedViewById(R.id.ll_channel_zapping) as LinearLayout?)?.visibility = View.VISIBLE
    }
}
