/*
 * Debounces filter text on the stream screen. Each change cancels the pending StreamRunnable and
 * schedules a new one with flag 1 after 2000 ms, so it runs only once typing pauses for two
 * seconds.
 */
package app.listeners

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import com.velbevel.devplayer.activities.StreamActivity

class StreamFilterWatcher(private val activity: StreamActivity) : TextWatcher {
    override fun beforeTextChanged(
        s: CharSequence,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    override fun onTextChanged(
        s: CharSequence,
        start: Int,
        before: Int,
        count: Int
    ) {
        // handler and runnable are stored on the activity and shared with StreamSearchWatcher, so
        // a change here also cancels a pending search run.
        if (activity.runnable != null && activity.handler != null) activity.handler?.removeCallbacks(
            activity.runnable!!
        )
        activity.handler = Handler(Looper.getMainLooper())
        activity.runnable =
            StreamRunnable(activity, s, 1)
        activity.handler?.postDelayed(activity.runnable!!, 2000)
    }

    override fun afterTextChanged(s: Editable) {
    }
}
