/*
 * Shows deletable entries as rows of a title and a delete button, one row per DeleteRequest in
 * items. onCreateViewHolder inflates a row and DeleteItemHolder caches its views. onBindViewHolder
 * sets the title, attaches a click listener built from this adapter and the bound item, and adds a
 * focus listener to the button.
 */
package app.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.DeleteActionListener
import app.core.ButtonFocusListener
import app.models.DeleteRequest
import com.velbevel.super4k.R

/**
 * DeleteItemAdapter is an adapter for displaying deletable items in a RecyclerView.
 */
class DeleteItemAdapter(
    val context: Context,
    val items: ArrayList<DeleteRequest>,
    @JvmField var listener: DeleteActionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val DEFAULT_POSITION = 0
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as DeleteItemHolder
        val item = items[position]


        holder.titleView.text = item.title

        // findViewById returns null when the layout has no buttonDelete view. The safe calls then
        // skip both listeners, and the row shows only its title.
        holder.deleteButton?.setOnClickListener(DeleteClickListener(this, item))

        holder.deleteButton?.let { button ->
            button.setOnFocusChangeListener(ButtonFocusListener(button, context))
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater
            .from(context)
            .inflate(
                R.layout.delete_adapter_item,
                viewGroup,
                false
            )
        return DeleteItemHolder(itemView)
    }

    inner class DeleteItemHolder(viewItem: View) : RecyclerView.ViewHolder(viewItem) {

        val titleView: TextView = viewItem.findViewById(R.id.textDelete)
        val deleteButton: Button? = viewItem.findViewById(R.id.buttonDelete)

    }
}
