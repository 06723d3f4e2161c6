package app.files

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.adapters.ActionClickListener2
import app.ui.adapters.ItemLongClickListener
import com.velbevel.ndplayer.models.FolderModel
import com.velbevel.super4k.R

/**
 * The device folders holding media: a click opens the folder's files, a long press its details.
 */
class FolderAdapter(@JvmField val context: Context, @JvmField val folderList: ArrayList<FolderModel>) :
    RecyclerView.Adapter<FolderAdapter.FolderHolder>() {

    // The time of the last handled click, so a double tap opens one screen.
    var lastClickTime = 0L

    override fun getItemCount(): Int = folderList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderHolder =
        FolderHolder(LayoutInflater.from(context).inflate(R.layout.folder_adapter_layout, parent, false))

    override fun onBindViewHolder(holder: FolderHolder, position: Int) {
        val model = folderList[position]
        holder.folderName.text = model.folderName
        holder.mediaCount.text = model.mediaCount.toString() + " Media files"
        holder.itemView.setOnClickListener(ActionClickListener2(this, model))
        holder.itemView.setOnLongClickListener(ItemLongClickListener(this, model))
    }

    class FolderHolder(view: View) : RecyclerView.ViewHolder(view) {
        val folderName: TextView = view.findViewById(R.id.tv_folder_name)
        val mediaCount: TextView = view.findViewById(R.id.tv_count)
    }
}
