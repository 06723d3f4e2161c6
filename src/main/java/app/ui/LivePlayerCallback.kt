/*
 * Carries channel choices made in the category dialog over to the hosting player activity.
 * onChannelSelected opens the add-to-playlist dialog with a completion callback that does nothing.
 * onChannelClick acts only while the owner fragment is attached, then branches on the activity
 * type: StreamLivePlayerActivity either refreshes its list or switches channel after a delay, and
 * IJKLivePlayerActivity switches channel at once. The owner dialog is dismissed at the end of
 * every onChannelClick call.
 */
package app.ui

import android.content.Context
import app.callbacks.ActionListener
import app.callbacks.ChannelSelectListener
import app.core.PlaylistDialogs
import app.listeners.MultiActionRunnable
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.player.StreamLivePlayerActivity
import com.velbevel.devplayer.player.myplayer.activities.IJKLivePlayerActivity

/**
 * 设置播放器点击事件回调
 * Sets the player interface callback
 */
class LivePlayerCallback(
    val owner: LiveCategoryDialogFragment,
    val context: Context
) : ChannelSelectListener {

    /**
     * 当选中某个频道时，弹出“添加到播放列表”对话框。
     * @param streamDataModel 当前点击的频道流数据
     */
    override fun onChannelSelected(streamDataModel: StreamDataModel) {
        PlaylistDialogs.showAddToPlaylistDialog(
            context,
            streamDataModel,
            object : ActionListener {
                override fun onActionComplete() {
                }
            })
    }

    /**
     * 在播放器中切换频道或刷新频道列表，然后关闭对话框。
     * @param selectedChannel 选中的频道对象
     * @param currentCategory 当前选中的分类
     * @param channelList 频道列表
     * @param isFilterOnly 为 true 时只刷新频道列表
     */
    override fun onChannelClick(
        selectedChannel: StreamDataModel?,
        currentCategory: CategoryModel?,
        channelList: ArrayList<StreamDataModel>,
        isFilterOnly: Boolean
    ) {
        // With no activity, or the fragment no longer added, the player is left alone, but the
        // dialog is still dismissed below.
        owner.activity?.takeIf { owner.isAdded }?.let { activity ->
            when (activity) {
                is StreamLivePlayerActivity -> {
                    if (isFilterOnly) {
                        // Filter-only clicks just refresh the channel list and leave playback
                        // running.
                        activity.refreshChannelList(true, false)
                    } else {
                        activity.releasePlayer()
                        activity.zapHandler.let { handler ->
                            activity.pendingRunnable?.let { handler.removeCallbacks(it) }
                            activity.pendingRunnable = MultiActionRunnable(
                                activity,
                                selectedChannel,
                                currentCategory,
                                channelList
                            )
                            activity.zapHandler.postDelayed(activity.pendingRunnable!!, 1000)
                        }
                    }
                }
                is IJKLivePlayerActivity -> {
                    // This player ignores filter-only clicks.
                    if (!isFilterOnly) {
                        activity.releasePlayback()
                        activity.currentStream = selectedChannel
                        activity.categoryModel = currentCategory
                        activity.channelList = channelList
                        // selectedChannel must be non-null on this path; a missing stream id falls
                        // back to "0".
                        activity.selectChannel(selectedChannel!!.streamId ?: "0")
                    }
                }
            }
        }
        owner.dismiss()
    }
}
