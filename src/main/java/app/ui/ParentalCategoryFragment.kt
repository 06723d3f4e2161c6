/*
 * Shows the categories of one type for parental control. newInstance stores the type in the
 * arguments, and onCreate reads it back as an empty string when it is absent and creates a
 * fragment-scoped VelbeTorViewModel. onViewCreated registers ActivityCallback on the model's
 * categories, hides the list and the no-data layout, and shows the progress bar. It then starts
 * ParentalControlCategoryLoader in a main-dispatcher coroutine, and the observer receives the
 * loaded list.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.core.MainCoroutine
import app.database.StreamDao
import app.factory.ViewModelFactory
import app.listeners.ActivityCallback
import app.velbetor.ParentalControlCategoryLoader
import app.velbetor.VelbeTorViewModel
import app.ui.adapters.ParentalCategoryAdapter
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.super4k.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ParentalCategoryFragment : Fragment() {
    var viewModel: VelbeTorViewModel? = null
    @JvmField var adapter: ParentalCategoryAdapter? = null
    @JvmField var categoryType: String = ""
    @JvmField var categories: ArrayList<CategoryModel>? = null

    companion object {
        const val DEFAULT_CODE = 0

        @JvmStatic
        fun newInstance(type: String): ParentalCategoryFragment {
            val fragment = ParentalCategoryFragment()
            val args = Bundle().apply {
                putString("type", type)
            }
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An empty type is passed on to the loader unchanged.
        categoryType = arguments?.getString("type") ?: ""
        val repository = StreamDao()
        val factory = ViewModelFactory(repository)
        viewModel = ViewModelProvider(this, factory).get(VelbeTorViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_parental_category, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /** A view of this fragment's layout, or null before the view exists. */
    fun findCachedViewById(id: Int): View? = view?.findViewById(id)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Registered before the load starts, so ActivityCallback receives the result.
        viewModel?.categories?.observe(viewLifecycleOwner, ActivityCallback(this))

        view.findViewById<View>(R.id.includeNoDataLayout)?.apply {
            visibility = View.GONE
        }

        // The list and the no-data layout both start hidden, so only the progress bar shows while
        // the load runs.
        view.findViewById<RecyclerView>(R.id.recyclerView)?.apply {
            visibility = View.GONE
        }

        view.findViewById<View>(R.id.include_progress_bar)
            ?.visibility = View.VISIBLE

        // The scope is created here rather than taken from viewLifecycleOwner, so destroying the
        // view does not cancel the launched coroutine.
        viewModel?.let { model ->
            val work = ParentalControlCategoryLoader(model, categoryType, categoryType, false)

            // Runs the loading work on the main dispatcher.
            CoroutineScope(Dispatchers.Main).launch(block = MainCoroutine(work::load))
        }
    }
}
