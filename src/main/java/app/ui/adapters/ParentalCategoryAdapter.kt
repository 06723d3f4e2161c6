/*
 * Lists categories with a name and a lock icon that reflects each category's locked flag. A tap on
 * a row goes to an ActionClickListener built from this adapter, the category and its holder. A
 * ParentalPasswordDb is created from the context when the adapter is constructed and is exposed as
 * settingsHelper.
 */
package app.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.query.ParentalPasswordDb
import com.velbevel.devplayer.models.CategoryModel
import com.velbevel.super4k.R

class ParentalCategoryAdapter(
    var categories: ArrayList<CategoryModel>,
    @JvmField var context: Context,
    type: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Created once per adapter, so every row and click listener reaches the same instance through
     * this adapter.
     */
    @JvmField val settingsHelper = ParentalPasswordDb(context)

    override fun getItemCount(): Int = categories.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ParentalCategoryHolder
        val item = categories[position]

        holder.titleView.text = item.categoryName.orEmpty()

        holder.lockIcon.apply {
            // Both states set a drawable, so a recycled row never shows the previous category's
            // icon: locked gives ic_password, unlocked gives ic_unlock.
            val drawable = if (item.locked)
                ContextCompat.getDrawable(context, R.drawable.ic_password)
            else ContextCompat.getDrawable(context, R.drawable.ic_unlock)

            setImageDrawable(drawable)
        }

        holder.outerLayout.setOnClickListener(ActionClickListener(this, item, holder))
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(
            R.layout.parental_category_adapter,
            viewGroup,
            false
        )
        return ParentalCategoryHolder(itemView)
    }

    inner class ParentalCategoryHolder(view: View) : RecyclerView.ViewHolder(view) {

        @JvmField val lockIcon: ImageView = view.findViewById(R.id.ivLock)
        val titleView: TextView = view.findViewById(R.id.tv_title)
        val outerLayout: RelativeLayout = view.findViewById(R.id.rlOuter)
    }
}
