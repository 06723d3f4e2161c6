/*
 * Shows a list of categories in a RecyclerView, sorts them once at construction by a stored sort
 * setting, and filters them by name. The list passed in is the one the adapter displays and
 * mutates in place, while a copy taken before sorting feeds every filter pass. Binding wires two
 * click listeners per row and styles the row whose id matches selectedCategory. The typeName value
 * picks both the row layout and the styling.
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
import app.diff.DiffCallback
import app.query.StreamQueries
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.super4k.R
import java.util.Locale

class CategoryAdapter(
    var categories: ArrayList<CategoryModel>,
    var context: Context,
    @JvmField var selectedCategory: CategoryModel?,
    recyclerView: RecyclerView?,
    var typeName: String?,
    @JvmField val clickListener: CategoryClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * Cleared after the first bind of the selected row, so focus is requested once and later
     * rebinds of that row do not pull focus back.
     */
    @JvmField var initialFocus = true
    /**
     * Filled in init before sorting, so it keeps the order the caller gave; filter results are
     * always built from it, never from categories.
     */
    val originalList = ArrayList<CategoryModel>()

    init {
        originalList.addAll(categories)

        // A null typeName gives a null setting, which matches neither branch below and leaves the
        // order unchanged, as does any value other than "2" or "3".
        val sortSetting = typeName?.let {
            StreamQueries.getSortSetting(
                AppUtils.normalizeType(it)
            )
        }
        when (sortSetting) {
            "2" -> categories.sortWith(ItemNameComparator.categoryNameAsc)
            "3" -> categories.sortWith(ItemNameComparator.categoryNameDesc)
        }
    }

    override fun getItemCount(): Int = categories.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates CategoryViewHolder.
        val viewHolder = holder as CategoryViewHolder
        val category = categories[position]

        viewHolder.titleView.text = category.categoryName ?: ""
        viewHolder.titleView.isSelected = true

        viewHolder.containerLayout.setOnClickListener(ActionClickListener(viewHolder, this, category))

        viewHolder.titleView.setOnClickListener(ActionClickListener2(this, category))

        // Rows are styled only while a selection exists; a row matches when its categoryId is
        // non-empty and equal to the selected id, so null or empty ids never count as selected.
        val selected = selectedCategory
        if (selected != null) {
            if (!category.categoryId.isNullOrEmpty() &&
                category.categoryId.equals(selected.categoryId)
            ) {
                if (initialFocus) {
                    viewHolder.containerLayout.requestFocus()
                    initialFocus = false
                }
                viewHolder.applyFocusStyle(true)
            } else {
                viewHolder.applyFocusStyle(false)
            }
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Runs off the main thread per Filter's contract. An empty query returns originalList
             * itself; otherwise each name is lower-cased with Locale.ROOT and kept when it
             * contains the lower-cased query, so "sp" and "SP" both keep "Sports". A null name is
             * treated as empty and matches no non-empty query.
             */
            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val query = charSequence.toString()
                val filtered: ArrayList<CategoryModel> = if (query.isEmpty()) {
                    originalList
                } else {
                    val result = ArrayList<CategoryModel>()
                    if (originalList.isNotEmpty()) {
                        for (model in originalList) {
                            val name = model.categoryName ?: ""
                            val moviename = model.categoryName ?: ""
                            if (name.lowercase(Locale.ROOT)
                                    .contains(query.lowercase(Locale.ROOT)) ||
                                moviename.contains(charSequence)
                            ) {
                                result.add(model)
                            }
                        }
                    }
                    result
                }

                return FilterResults().apply { values = filtered }
            }

            /**
             * Computes the difference between the filtered list and the current rows, sends those
             * changes to the adapter, then replaces the contents of categories so the same list
             * object stays in use. Any exception, including a failed cast of the results, is
             * printed and not rethrown.
             */
            override fun publishResults(sequence: CharSequence?, filterResults: FilterResults) {
                try {
                    @Suppress("UNCHECKED_CAST")
                    var filtered = filterResults.values as ArrayList<CategoryModel>
                    if (filtered.isEmpty()) {
                        filtered = ArrayList()
                    }

                    val diffResult = DiffUtil.calculateDiff(
                        DiffCallback(filtered, categories)
                    )
                    diffResult.dispatchUpdatesTo(this@CategoryAdapter)

                    categories.clear()
                    categories.addAll(filtered)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // "live" selects the live layout, any other value including null the season layout; both
        // must provide tv_title and ll_outer for the holder's lookups.
        val root = if (typeName != null && typeName == "live") {
            LayoutInflater.from(viewGroup.context).inflate(
                R.layout.live_cat_adapter_fragment_layout,
                viewGroup,
                false
            )
        } else {
            LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.custom_seasoncat, viewGroup, false)
        }
        return CategoryViewHolder(root)
    }

    interface CategoryClickListener {
        fun onCategoryClick(category: CategoryModel)
    }

    inner class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.tv_title)
        val containerLayout: LinearLayout = view.findViewById(R.id.ll_outer)

        /**
         * Live rows show the selected state through a background drawable; all other rows through
         * text size, 20 versus 18, and accent versus white color.
         */
        fun applyFocusStyle(selected: Boolean) {
            if (typeName == "live") {
                titleView.background = ContextCompat.getDrawable(
                    context,
                    if (selected) R.drawable.channel_item_bg else R.drawable.shape_blank_focus
                )
            } else {
                titleView.textSize = if (selected) 20f else 18f
                titleView.setTextColor(
                    ContextCompat.getColor(
                        context,
                        if (selected) R.color.colorAccent else R.color.colorWhite
                    )
                )
            }
        }
    }

    companion object {
        const val viewType = 0
    }
}
