/*
 * Lists categories by name, with two click targets per row. The title and the outer layout each
 * get a CategoryCallbackClickListener for the same category, with flag 0 for the title and 1 for
 * the layout. The nullable OnCategoryClickListener is the callback interface that receives a
 * chosen category.
 */
package app.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.super4k.R

class PlaylistCategoryAdapter(
    var context: Context,
    var categories: ArrayList<CategoryModel>,
    @JvmField val listener: OnCategoryClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = categories.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as PlaylistCategoryHolder
        val item = categories[position]

        holder.titleView.text = categories[position].categoryName
        holder.titleView.setOnClickListener(CategoryCallbackClickListener(this, item, 0))
        holder.layoutOuter.setOnClickListener(CategoryCallbackClickListener(this, item, 1))
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(
            R.layout.playlist_custom_view, null as ViewGroup?
        )

        return PlaylistCategoryHolder(itemView)
    }

    inner class PlaylistCategoryHolder(viewItem: View) : RecyclerView.ViewHolder(viewItem) {

        val titleView: TextView = viewItem.findViewById(R.id.tv_title)
        val layoutOuter: LinearLayout = viewItem.findViewById(R.id.ll_outer)
    }

    interface OnCategoryClickListener {
        fun onCategoryClick(item: CategoryModel)
    }
}
