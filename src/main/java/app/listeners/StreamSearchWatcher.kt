/*
 * Debounces search text the same way as StreamFilterWatcher, but posts a StreamRunnable with flag
 * 0 after 2000 ms with no further change.
 */
package app.listeners

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import com.velbevel.devplayer.activities.StreamActivity

class StreamSearchWatcher(private val activity: StreamActivity) : TextWatcher {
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
        if (activity.runnable != null && activity.handler != null) activity.handler?.removeCallbacks(
            activity.runnable!!
        )

        activity.handler = Handler(Looper.getMainLooper())
        activity.runnable =
            StreamRunnable(activity, s, 0)
        // A new Handler is made on each change. The previous runnable was already removed above,
        // so only the newest text stays scheduled.
        activity.handler?.postDelayed(
            activity.runnable!!, 2000
        )
    }

    override fun afterTextChanged(s: Editable) {
    }
}
