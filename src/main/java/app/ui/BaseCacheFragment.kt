package app.ui

import androidx.fragment.app.Fragment

/**
 * An open base class for fragments. It adds no behaviour beyond Fragment.
 */
open class BaseCacheFragment : Fragment() {
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
