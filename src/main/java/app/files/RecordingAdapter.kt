/*
 * Lists recorded files in a RecyclerView and lets a text query narrow which rows appear. Rows are
 * bound from items, while RecordingFilter always searches fileList and passes its matches back
 * through publishResults to updateItems, which swaps items and redraws every row. A row tap goes
 * to ActionClickListener2 with the adapter and the row's model. The option icon goes to the
 * FileItemListener given at construction.
 */
package app.files

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapters.ActionClickListener2
import com.velbevel.ndplayer.models.FileModel
import com.velbevel.super4k.R
import java.io.File
import java.util.Locale

/**
 * The recorded files: a click plays one (ActionClickListener2), the option icon hands it to the
 * listener. items is what is shown, fileList everything loaded; RecordingFilter narrows items.
 */
class RecordingAdapter(
    @JvmField val context: Context,
    @JvmField var fileList: ArrayList<FileModel>,
    val type: String,
    val listener: FileItemListener
) : RecyclerView.Adapter<RecordingAdapter.FileHolder>() {

    var lastClickTime: Long = 0L

    /**
     * A copy of fileList at construction, so filtering replaces items without touching fileList;
     * reassigning fileList later changes nothing shown until the filter runs again.
     */
    var items: ArrayList<FileModel> = ArrayList(fileList)

    interface FileItemListener {
        fun onItemAction(model: FileModel, i: Int)
    }

    /**
     * Keeps the given list itself, not a copy, and redraws all rows rather than only the changed
     * ones.
     */
    fun updateItems(list: ArrayList<FileModel>) {
        items = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileHolder =
        FileHolder(LayoutInflater.from(parent.context).inflate(R.layout.recording_item, parent, false))

    override fun onBindViewHolder(holder: FileHolder, position: Int) {
        val model = items[position]
        // A null path is treated as empty, which shows a blank name instead of throwing.
        holder.tvName.text = File(model.filePath ?: "").name
        holder.itemView.setOnClickListener(ActionClickListener2(this, model))
        // The position is read when the click happens, so it reflects later moves and is -1
        // (NO_POSITION) if the row is being removed.
        holder.ivOption.setOnClickListener { listener.onItemAction(model, holder.adapterPosition) }
    }

    class FileHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tv_name)
        val ivOption: ImageView = view.findViewById(R.id.iv_option)
    }

    inner class RecordingFilter : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // A null constraint gives an empty query, which every name contains, so all of
            // fileList matches; "REC" becomes "rec" and matches "Rec_01.mp4".
            val query = constraint?.toString()?.lowercase(Locale.getDefault()) ?: ""
            val filtered = fileList.filterTo(ArrayList()) {
                File(it.filePath ?: "").name.lowercase(Locale.getDefault()).contains(query)
            }
            return FilterResults().apply {
                values = filtered
                count = filtered.size
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // Missing or wrongly typed results show an empty list instead of failing.
            updateItems(results?.values as? ArrayList<FileModel> ?: ArrayList())
        }
    }
}
