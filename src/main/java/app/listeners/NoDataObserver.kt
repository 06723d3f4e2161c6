/*
 * Shows the stream screen's no-data layout when the grid adapter is empty and hides it otherwise.
 */
package app.listeners

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.devplayer.activities.StreamActivity
import com.velbevel.super4k.R

class NoDataObserver(private val activity: StreamActivity) : RecyclerView.AdapterDataObserver() {
    override fun onChanged() {
        // A null adapter gives null rather than 0, so the layout is hidden. Only onChanged is
        // overridden here.
        activity.findViewById<View?>(R.id.includeNoDataLayout)?.visibility =
            if (activity.gridAdapter?.itemCount == 0) View.VISIBLE else View.GONE
    }
}
