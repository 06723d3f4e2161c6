package app.ui

import androidx.fragment.app.Fragment

/**
 * An open base class for fragments. It adds only the view-cache hook.
 */
open class BaseCacheFragment : Fragment() {
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /** Drops the views a subclass looked up and kept; they belong to the destroyed view. */
    open fun clearViewCache() {}
}
