/*
 * Shows categories with their item counts in a RecyclerView and narrows them by a text query. The
 * constructor keeps the incoming list as the unfiltered source and sorts it according to a stored
 * setting. The filter builds a subset from that source and swaps it into categories, which binding
 * and counting read. Row and card taps each get a click listener built with the adapter, the item
 * and a mode of 0 or 1.
 */
package app.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.core.AppUtils
import app.query.StreamQueries
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.super4k.R
import java.util.Locale

class CategoryListAdapter(
    context: Context,
    var categories: ArrayList<CategoryModel>?,
    type: String,
    @JvmField var listener: CategoryClickListener
) : RecyclerView.Adapter<CategoryListAdapter.CategoryViewHolder>(), Filterable {

    /**
     * allCategories refers to the same list object as the incoming categories, so the sort in init
     * also orders the filter source, and filtered results keep that order.
     */
    val allCategories :ArrayList<CategoryModel>?

    init {
        allCategories=categories
        // Setting "2" sorts ascending by category name and "3" sorts with the descending folder
        // comparator; any other value keeps the given order.
        val s = StreamQueries.getSortSetting(AppUtils.normalizeType(type))
        if (s == "2") {
            categories?.sortWith(ItemNameComparator.categoryNameAsc)
        } else if (s == "3") {
            categories?.sortWith(FolderNameComparator.categoryNameDesc)
        }
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        // categories may be null; getItemCount then returns 0, so no row is bound.
        val item = categories?.get(position)
        if (item != null) {
            holder.titleText.text=item.categoryName
            holder.countText.visibility=View.VISIBLE
            holder.countText.text=item.count.toString()
            holder.rowOuter.setOnClickListener(CategoryClickListener(this, item, 0))
            holder.cardOuter.setOnClickListener(CategoryClickListener(this, item, 1))
        }
    }

    override fun getItemCount(): Int {
        return categories?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.profile_fragment_adapter, parent, false)
        return CategoryViewHolder(v)
    }

    inner class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleText: TextView=itemView.findViewById(R.id.text)
        val countText: TextView=itemView.findViewById(R.id.tv_count)
        val iconView: ImageView=itemView.findViewById(R.id.icon)
        val rowOuter: RelativeLayout=itemView.findViewById(R.id.rlOuter)
        val cardOuter: CardView=itemView.findViewById(R.id.cardOuter)
    }

    override fun getFilter(): Filter {
        return object : Filter() {

            override fun performFiltering(charSequence: CharSequence): FilterResults? {
                val charString = charSequence.toString()

                // An empty query restores the full source list. Otherwise each name is matched
                // case-insensitively in the default locale, e.g. "spo" matches "Sports", and the
                // second check also accepts a case-sensitive match of the raw query.
                val shown = if (charString.isEmpty())
                    allCategories
                else {
                    val filteredList = ArrayList<CategoryModel>()
                    allCategories?.let {
                        for (category in it) {
                            // A null name becomes empty and so never matches a non-empty query.
                            if ((category.categoryName ?: "").lowercase(Locale.getDefault())
                                    .contains(charString.lowercase(Locale.getDefault()))
                                || (category.categoryName?: "").contains(charSequence)
                            ) {
                                filteredList.add(category)
                            }
                        }
                    }
                    filteredList
                }

                val filterResults = FilterResults()
                filterResults.values = shown
                return filterResults
            }


            override fun publishResults(
                p0: CharSequence?,
                filterResults: FilterResults
            ) {
                try {
                    // If the source list is null, values is null and the cast throws; the catch
                    // logs it and the current list stays shown.
                    categories = filterResults.values as ArrayList<CategoryModel>
                    // The whole list is replaced, so every row is redrawn.
                    notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    interface CategoryClickListener {
        fun onCategoryClick(category: CategoryModel)
    }

}
