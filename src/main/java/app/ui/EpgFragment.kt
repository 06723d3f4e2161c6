/*
 * Shows an EPG grid for live streams. When the view is created, the fragment loads the live stream
 * list and fetches each stream's short EPG one at a time. Each fetch's EpgLoadCallback adds that
 * stream's programmes to epgData, pushes the whole map to the EPG view, advances currentIndex and
 * calls loadCurrentStream again, so the requests form a sequential chain in list order. The EPG
 * view's own listener handles scroll-to-now and ignores clicks on channels and programmes. When
 * the view is destroyed, the view's cache is cleared.
 */
package app.ui

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.ShortEpgFetcher
import app.core.StreamUrlProcessor
import app.core.StorageUtils
import app.epglisteners.EpgClickListener
import app.epgmodels.EpgChannelKey
import app.epgmodels.EpgItem
import app.listeners.ActivityCallback
import app.query.AppPreferences
import app.query.DatabaseHelper2
import app.query.PrefsHolder
import com.velbevel.devplayer.models.StreamDataModel
import com.velbevel.devplayer.utils.epg.EPG
import com.velbevel.super4k.R

class EpgFragment : Fragment() {
    /**
     * Position in streamList of the stream whose EPG is being fetched. It only moves forward, one
     * step at a time, and loading stops when it reaches streamList.size.
     */
    var currentIndex: Int = defaultIndex
    var streamList = ArrayList<StreamDataModel>()
    /**
     * Maps each channel to its programmes and is filled by EpgLoadCallback. LinkedHashMap keeps
     * the channels in the order in which their fetches succeed.
     */
    val epgData: MutableMap<EpgChannelKey, MutableList<EpgItem>>? = LinkedHashMap()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.epg_fragment, container, false)
    }

    override fun onDestroyView() {
        // Drops the EPG view's cached data when the fragment's view is destroyed.
        view?.findViewById<EPG>(R.id.epg)?.let {
            it.cache.clear()
        }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The list is loaded before any EPG request, because loadCurrentStream walks this list by
        // index.
        streamList = DatabaseHelper2(requireContext()).loadStreams("-3", "live", "live")

        StorageUtils.showSorryImage(context, view.findViewById<ImageView>(R.id.gifImage))
        // The colours and the refresh listener go on the same SwipeRefreshLayout, and
        // ActivityCallback receives this fragment.
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.let {
            it.setColorSchemeResources(R.color.colorAccent)
        }
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.let {
            it.setProgressBackgroundColorSchemeResource(
                R.color.colorWhite
            )
        }
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.let {
            it.setOnRefreshListener(
                ActivityCallback(this)
            )
        }
        view.findViewById<EPG>(R.id.epg)?.let {
            it.setEPGClickListener(object : EpgClickListener {
                // Scrolls horizontally so that the current time, moved by the view's time shift,
                // sits near the left edge, and keeps the vertical scroll as it is. The x target is
                // timeToX(time) - scrollOffset + channelWidth - margin. For example, with timeToX
                // 5000, scrollOffset 300 and channelWidth 250, the target is 4750 on large screens
                // and 4850 on others.
                override fun onScrollToNow() {
                    //set time
                    val now: Long = System.currentTimeMillis()
                    val mLocalTime: Long =
                        now + requireView().findViewById<EPG>(R.id.epg).getTimeShiftMilliSeconds()

                    //check and scroll to time
                    if (((requireView().findViewById<EPG>(R.id.epg).getResources()
                            .getConfiguration().screenLayout
                                and Configuration.SCREENLAYOUT_SIZE_MASK)
                                == Configuration.SCREENLAYOUT_SIZE_LARGE)
                    ) {

                        //tablet
                        requireView().findViewById<EPG>(R.id.epg).scrollTo(
                            requireView().findViewById<EPG>(R.id.epg)
                                .timeToX(mLocalTime) - requireView().findViewById<EPG>(
                                R.id.epg
                            ).scrollOffset + requireView().findViewById<EPG>(R.id.epg).channelWidth - 200,
                            requireView().findViewById<EPG>(R.id.epg).getScrollY()
                        )
                    } else {

                        //mobile
                        requireView().findViewById<EPG>(R.id.epg).scrollTo(
                            requireView().findViewById<EPG>(R.id.epg)
                                .timeToX(mLocalTime) - requireView().findViewById<EPG>(
                                R.id.epg
                            ).scrollOffset + requireView().findViewById<EPG>(R.id.epg).channelWidth - 100,
                            requireView().findViewById<EPG>(R.id.epg).getScrollY()
                        )
                    }
                }

                // Clicks on channels and programmes are received but do nothing.
                override fun onChannelClick(position: Int, channel: EpgChannelKey?) {
                }

                override fun onItemClick(channelPosition: Int, programPosition: Int, program: EpgItem?) {
                }

            })
        }

        // The sequential fetch chain starts only when there is at least one stream.
        if (streamList.isNotEmpty()) {
            loadCurrentStream()
        }
    }

    /**
     * Fetches the short EPG for streamList[currentIndex]. The callback advances the index and
     * calls back in, so only one request is in flight at a time.
     */
    fun loadCurrentStream() {
        // Ends the chain once every stream has been visited.
        if (currentIndex == streamList.size) return

        val model = streamList[currentIndex]

        // A missing login type counts as "xtream code api". Only "xtream code m3u" changes how the
        // url and the stream id are read.
        val loginType: String? = PrefsHolder.prefs?.getString("login_type", "xtream code api")
        var isXstreamCodeM3u = false
        if (loginType == "xtream code m3u") {
            isXstreamCodeM3u = true
        }
        var url: String = AppPreferences.prefs?.getString("url", "") ?: ""
        // For m3u logins, the stored url and the stream id both go through StreamUrlProcessor
        // before use.
        if (isXstreamCodeM3u) {
            url = StreamUrlProcessor.extractBaseUrl(url)
        }
        var streamId: String? = model.streamId
        if (loginType == "xtream code m3u") {
            streamId = StreamUrlProcessor.extractStreamId(model.streamId)
        }

        // When there is a url but no usable id, this stream is skipped and the next one is tried
        // at once, without a network request.
        if (url.isNotEmpty() && streamId.isNullOrEmpty()) {
            currentIndex++
            loadCurrentStream()
            return
        }

        streamId?.let {
            // If the URL is empty, nothing is fetched and no callback fires, so later streams
            // in the list are not loaded.
            if (url.isNotEmpty() && it.isNotEmpty()) {
                // The callback carries the model, so the returned programmes are filed under that
                // stream's channel.
                ShortEpgFetcher.loadShortEpg(url, it, false, EpgLoadCallback(this, model))
            }
        }
    }

    companion object {
        /**
         * Starting value for currentIndex, so loading begins with the first stream.
         */
        private const val defaultIndex = 0
    }
}
