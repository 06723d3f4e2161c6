/*
 * Lists categories as clickable rows and filters them by name. The constructor copies the incoming
 * list into originalCategories before any sorting, so filtering always searches that unsorted set
 * while categories holds what is shown. Filter results are diffed against the shown list and then
 * copied into it. Binding highlights the row whose categoryId matches selectedCategory and gives
 * it focus once, controlled by focusPending.
 */
package app.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.core.AppUtils
import app.query.StreamQueries
import app.diff.DiffCallback
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.super4k.R
import java.util.Locale

/**
 * The categories list is sorted and refilled in place, so the caller's list instance changes too.
 */
class StreamCategoryAdapter(
    var categories: ArrayList<CategoryModel>,
    var context: Context,
    var type: String,
    @JvmField var selectedCategory: CategoryModel?,
    @JvmField val clickListener: OnCategoryClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    interface OnCategoryClickListener {
        fun onCategoryClick(category: CategoryModel)
    }

    /**
     * Stays true until the selected row has taken focus once. Setting it back to true lets the
     * next bind of that row take focus again.
     */
    @JvmField var focusPending = true
    val originalCategories = ArrayList<CategoryModel>()

    init {
        // The copy is taken before sorting. After any filter, including an empty query, the shown
        // rows follow the original order, not the chosen sort.
        originalCategories.addAll(categories)

        // Setting "2" sorts by name ascending and "3" descending. Any other value keeps the order
        // as given.
        when (StreamQueries.getSortSetting(AppUtils.normalizeType(type))) {
            "2" -> categories.sortWith(ItemNameComparator.categoryNameAsc)
            "3" -> categories.sortWith(ItemNameComparator.categoryNameDesc)
        }
    }

    inner class CategoryFilter : Filter() {
        /**
         * Matches a lowercase substring with Locale.ROOT, so "spo" matches "Sports HD". An empty
         * query returns originalCategories itself, not a copy.
         */
        override fun performFiltering(charSequence: CharSequence): FilterResults {
            val pattern = charSequence.toString()
            val filteredList = if (pattern.isEmpty()) {
                originalCategories
            } else {
                val result = ArrayList<CategoryModel>()
                if (originalCategories.isNotEmpty()) {
                    originalCategories.forEach { item ->
                        val name = item.categoryName.orEmpty().lowercase(Locale.ROOT)
                        if (name.contains(pattern.lowercase(Locale.ROOT)) || item.categoryName.orEmpty()
                                .contains(
                                    charSequence
                                )
                        ) {
                            result.add(item)
                        }
                    }
                }
                result
            }
            val filterResults = FilterResults()
            filterResults.values = filteredList
            return filterResults
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults) {
            try {
                var filtered = filterResults.values as ArrayList<CategoryModel>
                if (filtered.isEmpty()) {
                    filtered = arrayListOf()
                }
                // The diff is dispatched to the adapter before the shown list is replaced by the
                // filtered items.
                val callback = DiffCallback(filtered, categories)
                val diffResult = DiffUtil.calculateDiff(callback)
                diffResult.dispatchUpdatesTo(this@StreamCategoryAdapter)
                categories.clear()
                categories.addAll(filtered)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun getFilter(): Filter = CategoryFilter()

    inner class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = itemView.findViewById(R.id.tv_title)
        val outerLayout: LinearLayout = itemView.findViewById(R.id.ll_outer)
    }

    override fun getItemCount(): Int = categories.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val categoryHolder = holder as CategoryViewHolder
        // The clicked category object is captured per bind and sent to clickListener from both the
        // row and its title.
        val category = categories[position]
        val title = category.categoryName.orEmpty()
        categoryHolder.titleView.text = title
        // Marks the title as selected, which a TextView needs for marquee scrolling when its
        // layout enables it.
        categoryHolder.titleView.isSelected = true

        categoryHolder.outerLayout.setOnClickListener { clickListener.onCategoryClick(category) }
        categoryHolder.titleView.setOnClickListener { clickListener.onCategoryClick(category) }

        selectedCategory?.let { selected ->
            val isSelected = !category.categoryId.isNullOrEmpty() &&
                    category.categoryId.equals(selected.categoryId, ignoreCase = false)
            // Matching uses the exact, case-sensitive categoryId, and a null or empty id never
            // matches. When selectedCategory is null, backgrounds are left untouched.
            if (isSelected) {
                // Only the first bind of the selected row requests focus. Later rebinds just
                // restyle it.
                if (focusPending) {
                    categoryHolder.outerLayout.requestFocus()
                    focusPending = false
                }
                categoryHolder.titleView.background =
                    ContextCompat.getDrawable(context, R.drawable.channel_item_bg)
            } else {
                categoryHolder.titleView.background =
                    ContextCompat.getDrawable(context, R.drawable.shape_blank_focus)
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        // Inflates with the parent's context rather than the stored context field.
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_categories_list, viewGroup, false)
        return CategoryViewHolder(view)
    }
}
