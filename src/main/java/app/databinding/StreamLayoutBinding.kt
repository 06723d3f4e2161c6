/*
 * The companion inflates stream_layout, and the constructor looks up each view by id once. The
 * first four views are required. The category container, its list and its search field are
 * nullable, so a layout without them still binds and callers must check them.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.super4k.R

/** Holds the views of R.layout.stream_layout that StreamFragment and its observers use. */
class StreamLayoutBinding private constructor(val root: View) {
    @JvmField val appBar: View = root.findViewById(R.id.appBar)
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
    @JvmField val progressBar: ProgressBar = root.findViewById(R.id.progressBar)
    val noDataLayout: View = root.findViewById(R.id.noDataLayout)
    val llCategories: LinearLayout? = root.findViewById(R.id.llCategories)
    val rvCategories: RecyclerView? = root.findViewById(R.id.rvCategories)
    val etCategorySearch: EditText? = root.findViewById(R.id.etCategorySearch)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): StreamLayoutBinding =
            StreamLayoutBinding(inflater.inflate(R.layout.stream_layout, parent, attachToParent))
    }
}
